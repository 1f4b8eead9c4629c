/*
 * Exposes two printing calls to React Native JavaScript: one prints preformatted text, the other
 * builds a Donation from a JS map and prints it. Each call needs a current activity, and without
 * one it answers false at once. With an activity, it stores the callback in a static field and
 * starts a worker thread. That thread creates an ImpressoraGertec with the activity and callback
 * and runs the print, so the bridge method returns before printing ends.
 */
package com.landetro.print;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.landetro.objects.Donation;

public class Print extends ReactContextBaseJavaModule {
    public static final String TAG = "TRANSACTION";

    private static ReactApplicationContext reactContext;
    /**
     * Overwritten by each request; the worker threads use their own callback parameter, not this
     * field.
     */
    private static Callback callback;

    public Print(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @ReactMethod
    public void print(String formatedText, final Callback callback) {
        Log.d(TAG, "Iniciou metodo nativo");
        final Activity activity = getCurrentActivity();
        // With no current activity the callback gets false.
        if (activity == null) {
            callback.invoke(false);
            return;
        }
        Print.callback = callback;
        new Thread(
                () -> {
                    new ImpressoraGertec(activity, callback).printComprovante(formatedText);
                }
        ).start();
    }

    @ReactMethod
    public void printDonation(ReadableMap data, Callback callback) {
        Log.d(TAG, "Iniciou metodo nativo");
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(false);
            return;
        }
        Print.callback = callback;
        new Thread(
                () -> {
                    Donation donation = new Donation(data);
                    new ImpressoraGertec(activity, callback).printDonativo(donation);
                }
        ).start();
    }

    @Override
    public String getName() {
        return "Print";
    }
}
