package com.landetro.print;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;

import com.drabelia.Observer;
import com.drabelia.command.EscCommand;
import com.drabelia.io.UsbPrinterShadow;
import com.landetro.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterShadow.class)
public class PrintTest {
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // EscCommand outlives a test: drop an earlier test's printer.
        EscCommand.getInstance().connect(host.activity, mock(Observer.class));
    }

    private Object print(String text) throws InterruptedException {
        Host.Reply reply = new Host.Reply();
        host.print.print(text, reply);
        return reply.await(5)[0];
    }

    @Test
    public void printSendsTheSetupTextAndFeedToTheUsbPrinter() throws Exception {
        assertEquals(false, print("Pão"));
        UsbPrinterShadow.attach(0x0471, 0x0055, false);
        assertEquals(false, print("Pão"));
        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        assertEquals(true, print("Pão"));
        assertArrayEquals(new byte[]{27, '@', 27, 't', 3, 27, '!', 0, 27, 'a', 0,
                27, '@', 27, 't', 3, 27, '!', 0, 27, 'a', 1, 29, '!', 0,
                'P', (byte) 0x84, 'o', 27, 'd', 4}, UsbPrinterShadow.last.sent());
    }

    @Test
    public void printDonationSendsTheDonationDetails() throws Exception {
        UsbPrinterShadow.attach(0x6868, 0x0200, true);
        Host.Reply reply = new Host.Reply();
        host.print.printDonation(Host.map("date", "01/02/2024", "value", "R$ 50,00", "type", "PIX", "nRecibo", "123"), reply);
        assertEquals(true, reply.await(5)[0]);
        String sent = new String(UsbPrinterShadow.last.sent(), "IBM860");
        assertTrue(sent, sent.endsWith("DETALHES DO DONATIVO DE GRATIDAO\n\n01/02/2024\n\nVALOR\n\nR$ 50,00"
                + "\n\nTIPO\n\nPIX\n\nRECIBO DE DONATIVO N 123\u001bd\u0004"));
    }

    @Test
    public void printerIsNormalOnlyWithoutPaperCoverOrErrorBits() throws Exception {
        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        EscCommand.getInstance().connect(host.activity, mock(Observer.class));
        ImpressoraGertec printer = new ImpressoraGertec(host.activity, null);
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
