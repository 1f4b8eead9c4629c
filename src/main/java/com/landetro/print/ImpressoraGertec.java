/*
 * Prints receipts and donation slips through the singleton EscCommand. Each public print call
 * queues a task on ThreadPool. That task connects first when EscCommand is not connected and
 * prints from the connection's success callback; otherwise it prints at once. Printing queues ESC
 * commands, the text and a line feed, then reports true through the React callback. Connection
 * failures and exceptions report false instead. printerIsNormal stands apart: it queries the
 * status byte on demand.
 */
package com.landetro.print;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.drabelia.Observer;
import com.drabelia.command.Command;
import com.drabelia.command.EscCommand;
import com.landetro.objects.Donation;

import java.io.IOException;

public class ImpressoraGertec {

    private static final String TAG = "IMPRESSORA GERTEC";
    /**
     * Names the threads created for print tasks.
     */
    private ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder("main_activity");
    /**
     * Refreshed from EscCommand.getInstance() by start, connect and printerIsNormal before each
     * use.
     */
    private EscCommand escCommand;
    private Activity activity;
    private Callback callback;

    /**
     * Bits tested in the first status byte read by printerIsNormal.
     */
    private static final int ESC_STATE_COVER_OPEN = 0x04;    // the printer cover open
    private static final int ESC_STATE_PAPER_ERR = 0x20;        // printer out of paper
    private static final int ESC_STATE_ERR_OCCURS = 0x40;    // printer error

    /**
     * Code page number passed to addSelectCodePage before any text is queued.
     */
    final byte CODE_PAGE_860 = 3;

    public ImpressoraGertec(Activity activity, Callback cb) {
        this.activity = activity;
        this.callback = cb;
    }

    public void printDonativo(final Donation donation) {
        // A non-null donation selects the donation layout, so the empty receipt string is never
        // printed.
        start(donation, "");
    }

    public void printComprovante(final String recibo) {
        // A null donation makes start print the receipt string instead.
        start(null, recibo);
    }

    private void start(final Donation donation, final String recibo) {
        try {
            // The work runs off the caller's thread. If scheduling throws, the exception is
            // dropped and no callback is made.
            ThreadPool.getInstantiation().addTask(threadFactoryBuilder.newThread(new Runnable() {
                @Override
                public void run() {
                    escCommand = EscCommand.getInstance();

                    // Connect first if needed, then print
                    if (!escCommand.isConnected()) {
                        connect(new ConnectState() {
                            @Override
                            public void success() {
                                if (donation == null) {
                                    imprimir(recibo);
                                } else {
                                    imprimir(donation);
                                }
                            }
                        });
                    } else {
                        if (donation == null) {
                            imprimir(recibo);
                        } else {
                            imprimir(donation);
                        }

                    }
                }
            }));
        } catch (Exception e) {

        }
    }

    /**
     * Connect printer
     */
    private void connect(final ConnectState connectState) {
        // Success continues into printing through connectState. fail, error and other each report
        // false and print nothing.
        escCommand = EscCommand.getInstance();

        try {
            escCommand.connect(activity, new Observer() {
                @Override
                public void success() {
                    Log.i(TAG, "success");
                    connectState.success();
                }

                @Override
                public void fail() {
                    Log.e(TAG, "Connection failed");
                    finishPrint(false);
                }

                @Override
                public void error(Throwable e) {
                    Log.e(TAG, "Connection error - " + e.toString());
                    finishPrint(false);
                }

                @Override
                public void other(int flag) {
                    Log.e(TAG, "Connection other error - " + flag);
                    finishPrint(false);
                }
            });
        } catch (IOException e) {
            // If connect throws IOException, the stack trace is printed and the callback gets false.
            e.printStackTrace();
            finishPrint(false);
        }
    }

    /**
     * Queues printer initialization, the code page, font A with all modes off, and left
     * justification. Both imprimir methods call this first.
     */
    private void IniciaImpressora() {
        escCommand.addInitializePrinter();

        escCommand.addSelectCodePage(CODE_PAGE_860);

        Command.FONT font = Command.FONT.FONTA;

        Command.ENABLE bold = Command.ENABLE.OFF;

        Command.ENABLE underline = Command.ENABLE.OFF;

        Command.ENABLE inverse = Command.ENABLE.OFF;
        Command.ENABLE right2left = Command.ENABLE.OFF;

        Command.JUSTIFICATION just = Command.JUSTIFICATION.LEFT;
        escCommand.addSelectPrintModes(font, bold, underline, inverse, right2left);
        escCommand.addSelectJustification(just);
    }

    public boolean printerIsNormal() {
        escCommand = EscCommand.getInstance();

        // Example: a first byte of 0x12 passes all three masks and gives true. A byte of 0x24 has
        // the paper bit 0x20 set and gives false, as does a read that returns zero bytes.
        if(escCommand.addQueryPrinterStatus()) {
            byte []buffer = new byte[4];
            int ret = 0;
            try {
                // 2000 is the read timeout argument; up to four bytes may arrive, but only the
                // first is checked.
                ret = escCommand.read(buffer, 2000);
            } catch(IOException e) {
                e.printStackTrace();
                return false;
            }

            if(ret>0
                    && (buffer[0] & ESC_STATE_PAPER_ERR) !=ESC_STATE_PAPER_ERR
                    && (buffer[0] & ESC_STATE_COVER_OPEN)!=ESC_STATE_COVER_OPEN
                    && (buffer[0] & ESC_STATE_ERR_OCCURS)!=ESC_STATE_ERR_OCCURS) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void imprimir(String recibo) {
        try {
            IniciaImpressora();

            Command.FONT font = Command.FONT.FONTA;

            Command.ENABLE bold = Command.ENABLE.OFF;

            Command.ENABLE underline = Command.ENABLE.OFF;

            Command.ENABLE inverse = Command.ENABLE.OFF;
            Command.ENABLE right2left = Command.ENABLE.OFF;

            // define printing mode
            escCommand.addInitializePrinter();
            // Initialization is queued again after IniciaImpressora, and justification then
            // switches to center, so the text prints centred rather than left-aligned.
            escCommand.addSelectCodePage(CODE_PAGE_860);

            escCommand.addSelectPrintModes(font, bold, underline, inverse, right2left);

            // set align mode
            Command.JUSTIFICATION just = Command.JUSTIFICATION.CENTER;
            escCommand.addSelectJustification(just);

            // set character size
            Command.WIDTH_ZOOM width_zoom = Command.WIDTH_ZOOM.MUL_1;
            Command.HEIGHT_ZOOM height_zoom = Command.HEIGHT_ZOOM.MUL_1;
            escCommand.addSetCharacterSize(width_zoom, height_zoom);

            escCommand.addText(recibo);
            escCommand.addPrintAndFeedLines((byte) 4);

            // True here means only that the commands were queued without an exception; no printer
            // status is read back.
            finishPrint(true);

        } catch (Exception e) {
            finishPrint(false);
        }
    }

    private void imprimir(Donation donation){
        // Details are joined in the order date, value, type and receipt number, each under its own
        // heading.
        String msg = "DETALHES DO DONATIVO DE GRATIDAO\n\n" +
                donation.getDate() + "\n\nVALOR\n\n" + donation.getValue() +
                "\n\nTIPO\n\n" + donation.getType() + "\n\nRECIBO DE DONATIVO N " + donation.getnRecibo();
        try {
            IniciaImpressora();

            Command.FONT font = Command.FONT.FONTA;

            Command.ENABLE bold = Command.ENABLE.OFF;

            Command.ENABLE underline = Command.ENABLE.OFF;

            Command.ENABLE inverse = Command.ENABLE.OFF;
            Command.ENABLE right2left = Command.ENABLE.OFF;

            // define printing mode
            escCommand.addInitializePrinter();
            escCommand.addSelectCodePage(CODE_PAGE_860);

            escCommand.addSelectPrintModes(font, bold, underline, inverse, right2left);

            // set align mode
            Command.JUSTIFICATION just = Command.JUSTIFICATION.CENTER;
            escCommand.addSelectJustification(just);

            // set character size
            Command.WIDTH_ZOOM width_zoom = Command.WIDTH_ZOOM.MUL_1;
            Command.HEIGHT_ZOOM height_zoom = Command.HEIGHT_ZOOM.MUL_1;
            escCommand.addSetCharacterSize(width_zoom, height_zoom);

            // The fixed header and message come first, followed by the donation details in msg.
            escCommand.addText("\nENTIDADE MODELO\nNACIONAL\n\nSEU DONATIVO DE GRATIDAO FOI\nCOMPENSADO\n\n" +
                    "A Dedicacao Monetaria e um\ncontínuo exercicio de\nespiritualismo e altruismo\nque permite a expansao\nda Obra Divina, realizada\npor meio do Johrei, da \n" +
                    "Agricultura Natural e do Belo.\n\n" +
                    "E a materalizacao do sentimento\nde Gratidao que gera a Luz e \nFelicidade.\n\n" + msg);
            escCommand.addPrintAndFeedLines((byte) 4);

            finishPrint(true);

        } catch (Exception e) {
            finishPrint(false);
        }
    }

    /**
     * Passes the result to JavaScript as a single boolean argument.
     */
    private void finishPrint(boolean success) {
        callback.invoke(success);
    }
}
