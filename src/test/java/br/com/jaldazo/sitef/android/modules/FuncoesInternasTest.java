/*
 * Tests FuncoesInternas and PinPad against CliSiTefI. The listener records every command the
 * interactive loop asks about and answers it: "1" for command 21, empty otherwise, or an abort
 * once abort is set. The final code arrives through onTransactionResult into a Host.Reply. run
 * starts a sale, drives the loop with the start's return value and waits up to 5 seconds for that
 * code.
 */
package br.com.jaldazo.sitef.android.modules;

import static org.junit.Assert.*;

import br.com.jaldazo.sitef.android.CliSiTefI;
import br.com.jaldazo.sitef.android.ICliSiTefListener;

import com.landetro.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FuncoesInternasTest {
    private final CliSiTefI cli = new CliSiTefI(null);
    private final List<Integer> commands = new CopyOnWriteArrayList<>();
    /**
     * Replaced on every run, so each await sees only that run's result.
     */
    private Host.Reply result = new Host.Reply();
    private boolean abort;
    private FuncoesInternas funcoes;

    private final ICliSiTefListener listener = new ICliSiTefListener() {
        @Override
        public void onData(int stage, int command, int fieldType, int min, int max, byte[] buffer) {
            commands.add(command);
            if (abort)
                funcoes.abortTransaction(-1);
            else
                funcoes.continueTransaction(command == 21 ? "1" : "");
        }

        @Override
        public void onTransactionResult(int stage, int resultCode) {
            result.invoke(resultCode);
        }
    };

    private Object run() throws InterruptedException {
        result = new Host.Reply();
        // run asserts that the start returned 10000 and feeds that same value to
        // processoIterativo.
        assertEquals(10000, cli.iniciaFuncaoSiTefInterativo(2, "5,00", "201", "20260101", "120000", "Operador1", ""));
        funcoes.processoIterativo(1, 10000);
        return result.await(5)[0];
    }

    @Test
    public void interactiveLoopRelaysStepsAndResult() throws Exception {
        cli.configuraIntSiTefInterativoEx("127.0.0.1", "00000000", "SE000001", "");
        funcoes = new FuncoesInternas(cli, listener);
        // Before any loop runs, continue and abort both return -1.
        assertEquals(-1, funcoes.continueTransaction("1"));
        assertEquals(-1, funcoes.abortTransaction(-1));
        // A status of -3 is returned at once and also reaches the listener as the result.
        assertEquals(-3, funcoes.processoIterativo(1, -3));
        assertEquals(-3, result.calls.get(0)[0]);

        assertEquals(0, run());
        // The commands arrive in this order; only 21 was answered with "1".
        assertEquals(Arrays.asList(1, 2, 3, 21, 0, 0, 0, 0, 0), commands);
        // The caller finalizes; here it undoes the sale.
        assertEquals(0, cli.finalizaTransacaoSiTefInterativoEx(0, "201", "20260101", "120000", ""));

        abort = true;
        // With abort set, the first data request aborts the sale and the result is ERRO_CANCELADO.
        assertEquals(CliSiTefI.ERRO_CANCELADO, run());
    }

    @Test
    public void pinPadPresenceMessagesAndYesNo() throws Exception {
        PinPad pinPad = new PinPad(cli);
        // Before configuration, isPresent throws with -1 in its message.
        assertEquals("IPinPad.isPresent err [-1]", assertThrows(Exception.class, pinPad::isPresent).getMessage());
        cli.configuraIntSiTefInterativoEx("127.0.0.1", "00000000", "SE000001", "");
        assertTrue(pinPad.isPresent());
        pinPad.setDisplayMessage("Bem-vindo", true);
        assertEquals("Bem-vindo", cli.getMensagemPinPad());
        // Sets the answer readYesNo then returns: 0 here.
        cli.setTeclaSimNao(0);
        assertEquals(0, pinPad.readYesNo("Confirma?"));
        // readYesNo also shows its prompt on the pinpad.
        assertEquals("Confirma?", cli.getMensagemPinPad());
        cli.setPinPadConectado(false);
        assertFalse(pinPad.isPresent());
    }
}
