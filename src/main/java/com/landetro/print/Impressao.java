/*
 * Drives a serial receipt printer. Each imprimir call opens the shared driver if needed, prints
 * either a text receipt or a donation slip with images, cuts the paper and starts status polling.
 * The result reaches JavaScript through finishPrint. It is reported at once as false when opening
 * or sending fails. On success it is reported later by the polling runnable once the paper stops
 * rolling. Errors are also shown to the user in alert dialogs posted to the activity's UI thread.
 */
package com.landetro.print;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.facebook.react.bridge.Callback;
import com.landetro.R;
import com.landetro.objects.Donation;

import custom.android_serialport_api.SerialPort;

import it.custom.printer.api.android.CustomAndroidAPI;
import it.custom.printer.api.android.CustomException;
import it.custom.printer.api.android.CustomPrinter;
import it.custom.printer.api.android.PrinterFont;
import it.custom.printer.api.android.PrinterStatus;

import java.io.File;

/**
 * Prints on a serial printer through the Custom Android API. The driver and handler are static, so
 * all instances share them; each instance keeps its own busy flag. Each print should end in
 * exactly one callback.
 */
public class Impressao {
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that first
     * initializes this class.
     */
    static Handler hGetStatus = new Handler();
    private Activity activity;
    /**
     * OpenDevice assigns this only while it is null; after that every instance reuses the same
     * driver.
     */
    static CustomPrinter prnDevice; //printer
    private Callback callback;
    /**
     * String literals are interned, so this lock is one object shared by all instances. That
     * serializes sending and polling across them.
     */
    private String lock = "lockAccess";
    /**
     * Delay in milliseconds between status polls.
     */
    private int GETSTATUS_TIME = 1000;
    /**
     * True from the start of this instance's print until polling sees the paper stop. While it is
     * false, GetStatusRunnable does nothing.
     */
    private boolean imprimindo = false;

    public Impressao(Activity activity, Callback returnCallback) {
        this.activity = activity;
        this.callback = returnCallback;
    }

    /**
     * Returns true at once when the driver already exists. Otherwise it opens the port at 115200
     * baud, sets its line parameters, and closes it again before asking the driver for the same
     * path. Errors from that first open are dropped. Driver errors show an alert and return false.
     */
    private boolean OpenDevice() {
        if (prnDevice == null) {
            String device = "/dev/ttymxc4";
            String message = "";
            SerialPort sp = null;

            try {
                sp = new SerialPort(new File(device), 115200, SerialPort.NON_BLOCKING);
                sp.setParameters(8, 0, 1, 1);

            } catch (Exception e) {
            }
            if (sp != null) {
                sp.Close();
                sp = null;
            }
            try {
                CustomAndroidAPI api = new CustomAndroidAPI();
                prnDevice = api.getPrinterDriverCOM(device);
                return true;
            } catch (CustomException ex) {
                message = ex.getMessage();
                showAlertMsg("Error...", message);
                return false;
            } catch (Exception e) {
                message = "Open Print Error...";
                showAlertMsg("Error...", message);
                return false;
            }
        }
        return true;
    }

    public boolean imprimir(String recibo) {
        PrinterFont normalFont = new PrinterFont();
        PrinterFont printerFont = new PrinterFont();
        String message = "";

        // On open failure the callback gets false here, so the caller does not need to report it.
        if (!OpenDevice()) {
            finishPrint(false);
            return false;
        }
        // Font errors only show an alert; printing goes on with whatever properties were already
        // applied.
        try {
            normalFont.setCharHeight(0);
            normalFont.setCharWidth(0);
            normalFont.setEmphasized(false);
            normalFont.setItalic(false);
            normalFont.setUnderline(false);
            normalFont.setJustification(1);
            normalFont.setInternationalCharSet(0);
        } catch (CustomException ex) {
            message = ex.getMessage();
            showAlertMsg("Error...", message);
        } catch (Exception e) {
            message = "Set font properties error...";
            showAlertMsg("Error...", message);
        }

        boolean result = false;
        synchronized (lock) {
            try {
                // Set before sending, so that the first poll one second later finds a print in
                // progress.
                imprimindo = true;
                prnDevice.printText(recibo, normalFont);
                prnDevice.feed(2);
                prnDevice.cut(0);
                // True here means only that the commands were sent; the callback result comes
                // later from polling.
                hGetStatus.postDelayed(GetStatusRunnable, GETSTATUS_TIME);
                result = true;
            } catch (CustomException ex) {
                message = ex.getMessage();
                showAlertMsg("Error...", message);
                imprimindo = false;
                // result is still false at this point, so the callback reports failure.
                finishPrint(result);
                return false;
            } catch (Exception e) {
                message = "Print Text Error...";
                showAlertMsg("Error...", message);
                imprimindo = false;
                finishPrint(result);
                return false;
            }
        }
        return true;
    }

    /**
     * Follows the same flow as the text receipt. Fonts are prepared first, then the images and
     * fixed texts are sent, and finally the donation details built from date, value, type and
     * receipt number.
     */
    public boolean imprimir(Donation donation) {
        PrinterFont fontNormal = new PrinterFont();
        PrinterFont fontHeader = new PrinterFont();
        String message = "";

        if (!OpenDevice()) {
            finishPrint(false);
            return false;
        }
        try {

            fontNormal.setCharHeight(0);
            fontNormal.setCharWidth(0);
            fontNormal.setEmphasized(false);
            fontNormal.setItalic(false);
            fontNormal.setUnderline(false);
            fontNormal.setJustification(1);
            fontNormal.setInternationalCharSet(0);

            fontHeader.setCharHeight(1);
            fontHeader.setCharWidth(1);
            fontHeader.setEmphasized(true);
            fontHeader.setItalic(false);
            fontHeader.setUnderline(false);
            fontHeader.setJustification(1);
            fontHeader.setInternationalCharSet(0);

        } catch (CustomException ex) {
            message = ex.getMessage();
            showAlertMsg("Error...", message);
        } catch (Exception e) {
            message = "Set font properties error...";
            showAlertMsg("Error...", message);
        }
        // Emphasis is set outside the try and justification inside it; a justification failure
        // only prints the stack trace.
        PrinterFont printerFont = new PrinterFont();
        printerFont.setEmphasized(true);
        try {
            printerFont.setJustification(1);
        } catch (CustomException e) {
            e.printStackTrace();
        }
        boolean result = false;
        synchronized (lock) {
            try {
                imprimindo = true;
                Bitmap picture = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img);
                String msg = "DETALHES DO DONATIVO DE GRATIDÃO\n\n" +
                        donation.getDate() + "\n\nVALOR\n\n" + donation.getValue() +
                        "\n\nTIPO\n\n" + donation.getType() + "\n\nRECIBO DE DONATIVO Nº " + donation.getnRecibo();
                Bitmap bitmapSaveTaste = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img);
                Bitmap bitmapSuccess = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sucess);
                // The numeric arguments are passed to the driver as they stand.
                prnDevice.printTextLF(".", 104, 510, printerFont);
                prnDevice.printImage(bitmapSaveTaste, -1, 2, 550);
                prnDevice.printTextLF(".", 104, 510, printerFont);
                prnDevice.printImage(bitmapSuccess, -1, 2, 80);
                prnDevice.printTextLF("\nSEU DONATIVO DE GRATIDÃO FOI COMPENSADO\n", fontNormal);
                prnDevice.printTextLF("A Dedicação Monetária e um contínuo exercício de \n" +
                        "espiritualismo e altruismo que permite a expansão\n" +
                        "da Obra Divina, realizada por meio do Johrei, da \n" +
                        "Agricultura Natural e do Belo.\n\n" +
                        "É a materalização do sentimento de Gratidão que \n" +
                        "gera a Luz e Felicidade.\n\n", fontNormal);
                prnDevice.printTextLF(msg, fontNormal);
                prnDevice.cut(0);
                hGetStatus.postDelayed(GetStatusRunnable, GETSTATUS_TIME);
                result = true;
            } catch (CustomException ex) {
                message = ex.getMessage();
                showAlertMsg("Error...", message);
                imprimindo = false;
                finishPrint(result);
                return false;
            } catch (Exception e) {
                message = "Print Text Error...";
                showAlertMsg("Error...", message);
                imprimindo = false;
                finishPrint(result);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a dialog with one OK button that dismisses it. show runs on the UI thread, so this
     * method can be called from any thread, including the handler's.
     */
    private void showAlertMsg(String string, String msg) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);

        alert.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });

        alert.setTitle(string);
        alert.setMessage(msg);
        activity.runOnUiThread(alert::show);
    }

    // Polls the printer until the paper stops rolling, then reports the result
    private Runnable GetStatusRunnable = new Runnable()
    {
        public void run()
        {
            if (prnDevice != null) {
                synchronized (lock) {
                    try {
                        // Skips the check when no print is active, so a post left over from a
                        // finished print does nothing.
                        if (imprimindo) {
                            PrinterStatus printerStatus = prnDevice.getPrinterFullStatus();
                            boolean success = true;
                            // Out of paper marks the result as failed, but polling continues while
                            // the paper rolls, so this alert can appear on each poll.
                            if (printerStatus.stsNOPAPER) {
                                showAlertMsg("ERRO!", "Impressora está sem papel");
                                success = false;
                            }
                            // Example: if the paper is rolling at the first and second checks and
                            // stopped at the third, the callback fires about three seconds after
                            // the print was sent.
                            if (printerStatus.stsPAPERROLLING)
                                hGetStatus.postDelayed(GetStatusRunnable, GETSTATUS_TIME);
                            else {
                                imprimindo = false;
                                finishPrint(success);
                            }
                        }
                    } catch (CustomException e) {
                        // On a status error the callback gets false and no further poll is posted.
                        finishPrint(false);
                    } catch (Exception e) {
                        finishPrint(false);
                    }
                }
            }
        }
    };

    /**
     * Passes the result to JavaScript as a single boolean argument of the constructor's callback.
     */
    private void finishPrint(boolean success) {
        callback.invoke(success);
    }
}
