/*
 * Bridges transaction requests from React Native JavaScript to TransactionActivity and carries
 * their results back. transaction, chargeBack and transacoesPendentes each store the JS callback
 * in the static callbackResult and start a TransactionActivity operation. The static
 * successTransaction, faliedTransaction and resultTransaction later answer through that stored
 * callback, and changeStatus sends progress to JS as an "EventTransfer" event. testePinpad answers
 * directly from a worker thread instead. Because callbackResult is a single static field, a new
 * request replaces the callback of one still in progress.
 */
package com.landetro.transaction;

import android.app.Activity;
import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import br.com.jaldazo.sitef.android.CliSiTefI;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.landetro.objects.Devolution;
import com.landetro.objects.MapTransaction;
import com.landetro.objects.Settings;

import java.util.Locale;

public class Transaction extends ReactContextBaseJavaModule {
    public static final String TAG = "TRANSACTION";
    public static final int TRANSACTION = 1;
    /**
     * React Native lets a callback be invoked only once, so each stored callback takes one answer
     * from the result methods; a request must have set it before any of them runs.
     */
    private static Callback callbackResult;

    /**
     * Set by each constructor call; changeStatus and every new TransactionActivity use the latest
     * value.
     */
    private static ReactApplicationContext reactContext;

    public Transaction(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @ReactMethod
    public void transaction(ReadableMap mapValues, final Callback callback) {
        Log.d(TAG, "Iniciou metodo nativo");
        final Activity activity = getCurrentActivity();
        // With no current activity this returns without invoking the callback, whereas an
        // unsupported modalidade answers false.
        if (activity == null) {
            return;
        }
        MapTransaction mapTransaction = new MapTransaction(mapValues);

        int modalidade = mapTransaction.getModalidade();
        String valor = mapTransaction.getValor();
        String cupomFiscal = mapTransaction.getCupomFiscal();

        // Only modalidade 2 or 3 starts an operation; any other value answers false at once and
        // leaves callbackResult unchanged.
        if (modalidade == 2 ||
                modalidade == 3) {
            Transaction.callbackResult = callback;
            TransactionActivity transactionActivity = new TransactionActivity(activity, reactContext);
            transactionActivity.startTransaction(
                    modalidade,
                    valor,
                    cupomFiscal,
                    null
            );
        } else {
            callback.invoke(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @ReactMethod
    public void chargeBack(ReadableMap mapValues, final Callback callback) {
        Log.d(TAG, "Iniciou metodo nativo");
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The whole Devolution is passed as the fourth argument, where the plain transaction and
        // the pending query pass null.
        Devolution devolution = new Devolution(mapValues);

        Transaction.callbackResult = callback;
        TransactionActivity transactionActivity = new TransactionActivity(activity, reactContext);
        double val = devolution.getValue();
        // US separators whatever the default locale: 1234.5 formats as "1,234.50" and then
        // becomes "1234.50".
        DecimalFormat df = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String valor = df.format(val).replace(",", "");

        // 200: estorno (chargeback)
        transactionActivity.startTransaction(
                200,
                valor,
                devolution.getCupomFiscal(),
                devolution
        );
    }

    @ReactMethod
    public void testePinpad(final Callback callback) {
        new Thread(
                () -> {
                    CliSiTefI clisitef = CliSiTefI.getInstance();
                    // Reuses the shared CliSiTefI instance when one exists; otherwise it creates
                    // one on the current activity and configures it from Settings with a USB
                    // pinpad parameter.
                    if (clisitef == null) {
                        clisitef = new CliSiTefI(getCurrentActivity());
                        clisitef.configuraIntSiTefInterativoEx(
                                Settings.getIp(),
                                Settings.getEmpresa(),
                                Settings.getTerminal(),
                                "[TipoPinPad=ANDROID_USB]"
                        );
                    }
                    int resultado = clisitef.verificaPresencaPinPad();

                    // Only a result of 1 answers true, and any other value answers false; this
                    // callback is never stored in callbackResult.
                    callback.invoke(resultado == 1);
                }
        ).start();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @ReactMethod
    public void transacoesPendentes(final Callback callback) {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Transaction.callbackResult = callback;

        TransactionActivity transactionActivity = new TransactionActivity(activity, reactContext);

        // 130: pending transactions query
        transactionActivity.startTransaction(
                130,
                "0",
                "1",
                null
        );
    }

    private static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // JS listeners subscribed under eventName receive params through the device event emitter.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    public static void changeStatus(String status) {
        WritableMap map = Arguments.createMap();
        // For example, changeStatus("X") emits "EventTransfer" with a map whose statusTrans is
        // "X".
        map.putString("statusTrans", status);

        sendEvent(reactContext, "EventTransfer", map);
    }

    public static void successTransaction(long nsuHost, long dateTime, int firstSixDigits, String cardName, String customerReceipt) {
        // JS receives (true, nsuHost, dateTime, firstSixDigits, cardName, customerReceipt), with
        // the NSU and the date and time as decimal strings.
        callbackResult.invoke(
                true,
                String.valueOf(nsuHost),
                String.valueOf(dateTime),
                firstSixDigits,
                cardName,
                customerReceipt
        );
    }

    public static void faliedTransaction() {
        // Answers the stored callback with false as its only argument.
        callbackResult.invoke(
                false
        );
    }

    /**
     * Unlike success and failure, the first and only argument here is the pending count as text,
     * not a boolean.
     */
    public static void resultTransaction(String qtdPendente) {
        callbackResult.invoke(qtdPendente);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.Transaction.
        return "Transaction";
    }
}
