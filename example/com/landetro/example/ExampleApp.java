package com.landetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.drabelia.io.UsbPrinterShadow;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.landetro.LandetroPackage;
import com.landetro.data.Device;
import com.landetro.print.Print;
import com.landetro.transaction.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Example host app, run with `mvn -Pexample test`: it does React Native's part under Robolectric
 * (the current activity, the context, the package's modules) and makes the calls a JS app makes:
 * settings, the pinpad test, a debit sale and the print of its receipt on a USB printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterShadow.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // The device's clock: Robolectric's starts at 1970.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : new LandetroPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        Device device = (Device) modules.get("Device");
        Transaction transaction = (Transaction) modules.get("Transaction");
        Print print = (Print) modules.get("Print");

        WritableMap settings = Arguments.createMap();
        settings.putString("ip", "127.0.0.1");
        settings.putString("empresa", "00000000");
        settings.putString("terminal", "SE000001");
        settings.putString("terminalUUID", "");
        settings.putString("otp", "0");
        settings.putString("cnpj", "44555666000102");
        device.setDeviceConfig(settings);

        System.out.println("testePinpad -> " + Arrays.toString(call(transaction::testePinpad)));

        WritableMap sale = Arguments.createMap();
        sale.putInt("modalidade", 2);
        sale.putString("valor", "25,00");
        sale.putString("cupomFiscal", "1001");
        Object[] result = call(callback -> transaction.transaction(sale, callback));
        for (Object[] event : context.getEmittedEvents()) {
            System.out.println(event[0] + " -> " + ((ReadableMap) event[1]).getString("statusTrans"));
        }
        System.out.println("transaction -> " + Arrays.toString(result));

        // A supported USB printer (vendor 0x0471, product 0x0055) with its bulk endpoints.
        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        System.out.println("print -> " + Arrays.toString(call(callback -> print.print((String) result[5], callback))));
    }

    /** Calls a module method and runs the main looper until its callback arrives. */
    private static Object[] call(Consumer<Callback> method) throws InterruptedException {
        AtomicReference<Object[]> reply = new AtomicReference<>();
        method.accept(reply::set);
        for (int i = 0; reply.get() == null; i++) {
            if (i == 3000) {
                throw new AssertionError("no callback");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply.get();
    }
}
