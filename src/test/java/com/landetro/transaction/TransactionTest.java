/*
 * Drives the React-facing methods of host.transaction against CliSiTefI. Each call gets a
 * Host.Reply, and await(seconds) returns the arguments it was answered with. On approval these are
 * success, NSU, date and time, card BIN, card brand and receipt. CliSiTefI keeps its sale records
 * in static fields, so refunds and pending queries work on sales made through the same process.
 * The value prompt is answered by calling host.context.onActivityResult with the request code of
 * the activity the module started.
 */
package com.landetro.transaction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.jaldazo.sitef.android.CliSiTefI;

import com.facebook.react.bridge.WritableMap;
import com.landetro.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        // CliSiTefI answers -1 to every session until it is configured with a non-empty address,
        // so an address is set before any call.
        host.device.setIpServer("127.0.0.1");
    }

    private Host.Reply sale(int modalidade, String valor, String cupom) {
        Host.Reply reply = new Host.Reply();
        host.transaction.transaction(Host.map("modalidade", modalidade, "valor", valor, "cupomFiscal", cupom), reply);
        return reply;
    }

    /**
     * 547812 is the first six digits of CliSiTefI's card number, returned as field 136. The
     * receipt from field 121 prints the value with a decimal comma, for example "VALOR: R$ 10,00".
     */
    private static void assertApproved(Object[] result, String valor) {
        assertEquals(Arrays.toString(result), true, result[0]);
        assertEquals(547812, result[3]);
        assertEquals("MASTERCARD", result[4]);
        assertTrue((String) result[5], ((String) result[5]).contains("VALOR: R$ " + valor));
    }

    @Test
    public void pinpadTestAnswersWhetherThePinpadIsAttached() throws Exception {
        for (boolean attached : new boolean[]{true, false}) {
            // The same CliSiTefI instance is switched between attached and detached, and the
            // reply's first argument must follow it.
            CliSiTefI.getInstance().setPinPadConectado(attached);
            Host.Reply reply = new Host.Reply();
            host.transaction.testePinpad(reply);
            assertEquals(attached, reply.await(5)[0]);
        }
    }

    @Test
    public void debitSaleIsApprovedAndOtherModalitiesRefused() throws Exception {
        // Modality 2 is debit, which CliSiTefI runs through the card, PIN and menu steps before
        // approving.
        Object[] result = sale(2, "10,00", "123").await(10);
        assertApproved(result, "10,00");
        // Field 105 is the date joined to the time, for example "20260101" plus "101010", which
        // gives 14 characters.
        assertEquals(14, ((String) result[2]).length());
        assertTrue((String) result[5], ((String) result[5]).contains("NSU: " + result[1]));
        // The statuses are the texts of CliSiTefI's message steps. The titles appear while it
        // posts pinpad states to the message handler.
        assertTrue(host.statuses().containsAll(Arrays.asList(
                "Insira ou passe o cartao na leitora", "AGUARDE A SENHA", "Transacao em andamento")));
        assertTrue(host.activity.titles.containsAll(Arrays.asList("Aguardando pinpad", "PinPad")));

        // Modality 1 is refused by iniciaFuncaoSiTefInterativo with -3, and the reply must carry
        // exactly one argument, false.
        assertEquals(Arrays.asList(false), Arrays.asList(sale(1, "10,00", "124").await(1)));
    }

    @Test
    public void noCardCancelsTheStepAfterTheTimeout() throws Exception {
        // An earlier sale's timer chain ends within a second of its last status.
        Thread.sleep(1500);
        // With no card, CliSiTefI waits in the card step until the navigation is set to -1. The
        // module must send that after at least 30 seconds, so the wait is allowed 45.
        CliSiTefI.getInstance().setCartaoPresente(false);
        long start = System.currentTimeMillis();
        Object[] result = sale(3, "7,00", "125").await(45);
        assertEquals(false, result[0]);
        assertTrue(System.currentTimeMillis() - start >= 30000);
        // CliSiTefI ends a cancelled step with -2, and the status must show that code after "Erro:
        // ".
        assertTrue(host.statuses().toString(), host.statuses().contains("Erro: " + CliSiTefI.ERRO_CANCELADO));
    }

    @Test
    public void chargeBackRefundsAnApprovedSaleOnce() throws Exception {
        // A locale with a decimal comma still sends the value with a decimal point.
        Locale.setDefault(new Locale("pt", "BR"));
        Object[] sale = sale(3, "20,50", "126").await(10);
        // The value is a number here. CliSiTefI matches the refund to a confirmed, unrefunded sale
        // with the same NSU and cents, and 20.5 and "20,50" both come to 2050.
        WritableMap refund = Host.map("nsu_host", sale[1], "type_payment", "2", "supervisor", "1234",
                "data_trans", sale[2], "cupomFiscal", "127", "value", 20.5);
        Host.Reply approved = new Host.Reply(), again = new Host.Reply();
        host.transaction.chargeBack(refund, approved);
        assertApproved(approved.await(10), "20,50");
        // Once the first refund is confirmed, the sale is marked refunded. The same request then
        // finds no match and is denied with 100.
        host.transaction.chargeBack(refund, again);
        assertEquals(false, again.await(10)[0]);
    }

    @Test
    public void pendingQueryCountsAndUndoesTheUnconfirmedSale() throws Exception {
        // A sale the caller never finalized stays pending.
        CliSiTefI cli = CliSiTefI.getInstance();
        // Runs a debit directly on CliSiTefI, bypassing the module, so nothing confirms it and the
        // record stays pending. Each "1" set into the buffer answers the step just shown when the
        // next continue call runs, which picks "1:A vista" at the menu. The loop ends when the
        // code is 0.
        int code = cli.iniciaFuncaoSiTefInterativo(2, "9,00", "131", "20260101", "101010", "Operador1", "");
        while (code == 10000) {
            code = cli.continuaFuncaoSiTefInterativo();
            cli.setBuffer("1");
        }
        // The first query finds the one pending sale. The module then undoes it, which removes the
        // record, so the second query counts 0.
        for (String count : new String[]{"1", "0"}) {
            Host.Reply pending = new Host.Reply();
            host.transaction.transacoesPendentes(pending);
            assertEquals(count, pending.await(10)[0]);
        }
    }

    @Test
    public void valueRequestIsAnsweredByTheActivityResults() throws Exception {
        ShadowActivity activity = shadowOf(host.activity);
        // An empty value makes CliSiTefI ask for one, with command 34 and field 146. The module
        // answers this by starting DialogActivity for a result.
        Host.Reply cancelled = sale(2, "", "128");
        ShadowActivity.IntentForResult dialog = awaitStarted(activity);
        assertEquals(DialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
        host.context.onActivityResult(host.activity, dialog.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals(false, cancelled.await(10)[0]);

        Host.Reply typed = sale(2, "", "129");
        // The typed "12,00" goes back to CliSiTefI as the requested value, so the sale is approved
        // for that amount.
        host.context.onActivityResult(host.activity, awaitStarted(activity).requestCode, Activity.RESULT_OK,
                new Intent().putExtra("input", "12,00"));
        assertApproved(typed.await(10), "12,00");

        Host.Reply restarted = sale(2, "", "130");
        awaitStarted(activity);
        // Answered with request code 0 and a "valor" extra instead of the dialog's code and
        // "input". The sale must still be approved for 15,00 and its reply called only once.
        host.context.onActivityResult(host.activity, 0, Activity.RESULT_OK, new Intent().putExtra("valor", "15,00"));
        assertApproved(restarted.await(10), "15,00");
        assertEquals(1, restarted.calls.size());
    }

    private static ShadowActivity.IntentForResult awaitStarted(ShadowActivity activity) throws Exception {
        ShadowActivity.IntentForResult started = null;
        // Polls up to 1000 times, 5 ms apart, for about 5 seconds in all. The main looper is idled
        // each time so that a start posted from another thread is carried out.
        for (int i = 0; i < 1000 && started == null; i++, Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            started = activity.getNextStartedActivityForResult();
        }
        assertNotNull("no activity started", started);
        return started;
    }
}
