package com.landetro.print;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drabelia.Observer;
import com.drabelia.command.EscCommand;
import com.drabelia.io.UsbPrinterShadow;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterShadow.class)
public class PrintTest {
    private Activity activity;
    private Print print;
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        print = new Print(context);
        // EscCommand outlives a test: drop the printer an earlier test connected (none is attached now).
        EscCommand.getInstance().connect(activity, mock(Observer.class));
    }

    private Object result() throws InterruptedException {
        for (int i = 0; results.isEmpty() && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.isEmpty() ? null : results.remove(0);
    }

    @Test
    public void printSendsTheSetupTextAndFeedToTheUsbPrinter() throws Exception {
        UsbPrinterShadow.attach(0x0471, 0x0055, false);
        print.print("Pão", args -> results.add(args[0]));
        assertEquals(false, result());

        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        print.print("Pão", args -> results.add(args[0]));
        assertEquals(true, result());
        assertArrayEquals(new byte[]{27, '@', 27, 't', 3, 27, '!', 0, 27, 'a', 0,
                27, '@', 27, 't', 3, 27, '!', 0, 27, 'a', 1, 29, '!', 0,
                'P', (byte) 0x84, 'o', 27, 'd', 4}, UsbPrinterShadow.last.sent());
    }

    @Test
    public void printDonationSendsTheDonationDetails() throws Exception {
        UsbPrinterShadow.attach(0x6868, 0x0200, true);
        WritableMap map = Arguments.createMap();
        map.putString("date", "01/02/2024");
        map.putString("value", "R$ 50,00");
        map.putString("type", "PIX");
        map.putString("nRecibo", "123");
        print.printDonation(map, args -> results.add(args[0]));
        assertEquals(true, result());
        String sent = new String(UsbPrinterShadow.last.sent(), "IBM860");
        assertTrue(sent, sent.contains("contínuo"));
        assertTrue(sent, sent.endsWith("DETALHES DO DONATIVO DE GRATIDAO\n\n01/02/2024\n\nVALOR\n\nR$ 50,00"
                + "\n\nTIPO\n\nPIX\n\nRECIBO DE DONATIVO N 123\u001bd\u0004"));
    }

    @Test
    public void printerIsNormalOnlyWithoutPaperCoverOrErrorBits() throws Exception {
        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        EscCommand.getInstance().connect(activity, mock(Observer.class));
        ImpressoraGertec printer = new ImpressoraGertec(activity, null);
        UsbPrinterShadow printerEnd = UsbPrinterShadow.last;
        printerEnd.reply(0x12);
        assertTrue(printer.printerIsNormal());
        assertArrayEquals(new byte[]{0x10, 0x04, 0x02}, printerEnd.sent());
        for (int bit : new int[]{0x04, 0x20, 0x40}) {
            printerEnd.reply(0x12 | bit);
            assertFalse(printer.printerIsNormal());
        }
        assertFalse(printer.printerIsNormal());
    }
}
