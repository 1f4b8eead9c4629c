/*
 * Tests Impressao printing to a MemoryPrinter at "/dev/ttymxc4", whose printed list records each
 * operation as text. Every Impressao reports through its callback into results, and result idles
 * the main looper until one answer comes, then asserts there is exactly one. Covers a text
 * receipt, the no-paper alert, two prints at once and a donation receipt with an image.
 */
package com.landetro.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.landetro.Host;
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

    private Object result() {
        // Up to ten rounds of one second of looper time.
        for (int i = 0; i < 10 && results.isEmpty(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private static MemoryPrinter printer() {
        return MemoryPrinter.at("/dev/ttymxc4");
    }

    @Test
    public void printsAReceiptAndADonationAndReportsNoPaper() {
        // imprimir's return is checked separately from the result that the callback delivers
        // afterwards.
        assertTrue(impressao().imprimir("RECIBO\nVALOR 10,00"));
        List<String> printed = printer().printed;
        // Every text line carries the same attribute prefix, so the expected lines are built from
        // it.
        String text = "text h0 w0 j1 c0: ";
        // The text is split at the newline, then comes a two-line feed and a full cut.
        assertEquals(List.of(text + "RECIBO", text + "VALOR 10,00", "feed 2", "cut full"),
                printed.subList(printed.size() - 4, printed.size()));
        assertEquals(true, result());

        printer().paper = false;
        impressao().imprimir("SEM PAPEL");
        Object noPaper = result();
        // Paper is restored before the assertion so a failure does not leave the shared printer
        // without paper for later prints.
        printer().paper = true;
        assertEquals(false, noPaper);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Impressora está sem papel", shadowOf(alert).getMessage().toString());

        // Two prints at once each get their answer.
        Impressao first = impressao(), second = impressao();
        first.imprimir("A");
        second.imprimir("B");
        // Two seconds of looper time let both prints finish, and each reports through its own
        // callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(true, true), results);
        results.clear();

        assertTrue(impressao().imprimir(new Donation(Host.map("date", "16/12/2025", "value", "R$ 50,00", "type", "PIX",
                "nRecibo", "77"))));
        // The 552x550 image is the eighteenth operation from the end of the donation receipt.
        assertEquals("image 552x550", printed.get(printed.size() - 18));
        // The donation receipt ends with its type line, the receipt number line and a cut, with no
        // feed before the cut.
        assertEquals(List.of(text + "PIX", text + "RECIBO DE DONATIVO Nº 77", "cut full"),
                printed.subList(printed.size() - 3, printed.size()));
        assertEquals(true, result());
    }
}
