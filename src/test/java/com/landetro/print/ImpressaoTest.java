package com.landetro.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.landetro.objects.Donation;

import it.custom.printer.api.android.connection.MemoryPrinter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImpressaoTest {
    private final List<Object> results = new ArrayList<>();

    private Impressao impressao() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new Impressao(activity, args -> results.add(args[0]));
    }

    /** Runs the status polls until the callback comes. */
    private Object result() {
        for (int i = 0; i < 10 && results.isEmpty(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private static MemoryPrinter printer() {
        return MemoryPrinter.at("/dev/ttymxc4");
    }

    @Test
    public void printsAReceiptAndReportsNoPaper() {
        assertTrue(impressao().imprimir("RECIBO\nVALOR 10,00"));
        List<String> printed = printer().printed;
        assertEquals(List.of("text h0 w0 j1 c0: RECIBO", "text h0 w0 j1 c0: VALOR 10,00", "feed 2", "cut full"),
                printed.subList(printed.size() - 4, printed.size()));
        assertEquals(true, result());

        printer().paper = false;
        impressao().imprimir("SEM PAPEL");
        Object noPaper = result();
        printer().paper = true;
        assertEquals(false, noPaper);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Impressora está sem papel", shadowOf(alert).getMessage().toString());

        // Two prints at once each get their answer.
        Impressao first = impressao(), second = impressao();
        first.imprimir("A");
        second.imprimir("B");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(true, true), results);
    }

    @Test
    public void printsADonation() {
        WritableMap map = Arguments.createMap();
        map.putString("date", "16/12/2025");
        map.putString("value", "R$ 50,00");
        map.putString("type", "PIX");
        map.putString("nRecibo", "77");
        assertTrue(impressao().imprimir(new Donation(map)));
        List<String> printed = printer().printed;
        String dot = "text h0 w0 bold j1 c0 L104 W510: .";
        String normal = "text h0 w0 j1 c0: ";
        assertEquals(List.of(dot, "image 552x550", dot, "image 80x80", normal + "SEU DONATIVO DE GRATIDÃO FOI COMPENSADO"),
                printed.subList(printed.size() - 19, printed.size() - 14));
        assertEquals(List.of(normal + "16/12/2025", normal + "VALOR", normal + "R$ 50,00", normal + "TIPO", normal + "PIX",
                normal + "RECIBO DE DONATIVO Nº 77", "cut full"), printed.subList(printed.size() - 7, printed.size()));
        assertEquals(true, result());
    }
}
