/*
 * Drives the library end to end as a host app would: it builds a Host, stores the device settings,
 * runs the pinpad test, makes a debit sale and prints that sale's receipt on a USB printer under
 * Robolectric. Every module call goes through call, which hands the method a Host.Reply and waits
 * on it, so each step has finished before the next one starts.
 */
package com.landetro.example;

import android.os.SystemClock;

import com.drabelia.io.UsbPrinterShadow;
import com.facebook.react.bridge.Callback;
import com.landetro.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.function.Consumer;

/**
 * Example host app, run with `mvn -Pexample test`. The tests' Host does React Native's part under
 * Robolectric (the current activity, the context, the package's modules); this makes the calls a
 * JS app makes: settings, the pinpad test, a debit sale and the print of its receipt on a USB printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterShadow.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // The device's clock: Robolectric's starts at 1970.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        Host host = new Host();
        // The settings come first because the pinpad test and the sale run after them on the same
        // modules; Host.map stores the numeric-looking values here as strings, since they are
        // quoted.
        host.device.setDeviceConfig(Host.map("ip", "127.0.0.1", "empresa", "00000000", "terminal", "SE000001",
                "terminalUUID", "", "otp", "0", "cnpj", "44555666000102"));

        // testePinpad takes only the callback, so a method reference fits call's Consumer
        // directly.
        System.out.println("testePinpad -> " + Arrays.toString(call(host.transaction::testePinpad)));

        // The sale request is modalidade 2, a value written with a decimal comma and a fiscal
        // coupon number; result holds the arguments of the first callback invocation.
        Object[] result = call(callback -> host.transaction.transaction(
                Host.map("modalidade", 2, "valor", "25,00", "cupomFiscal", "1001"), callback));
        // The statuses are read after the sale's callback, and await has already run the main
        // looper, so every event emitted during the sale is in the list.
        for (String status : host.statuses()) {
            System.out.println("EventTransfer -> " + status);
        }
        System.out.println("transaction -> " + Arrays.toString(result));

        // A supported USB printer (vendor 0x0471, product 0x0055) with its bulk endpoints.
        UsbPrinterShadow.attach(0x0471, 0x0055, true);
        // Element 5 of the sale's result is cast to String and printed; the printer is attached
        // just before this call, so the search for a printer can find it.
        System.out.println("print -> " + Arrays.toString(call(callback -> host.print.print((String) result[5], callback))));
    }

    /** Calls a module method and runs the main looper until its callback arrives. */
    private static Object[] call(Consumer<Callback> method) throws InterruptedException {
        // A fresh Reply per call, so one call's result never answers another.
        Host.Reply reply = new Host.Reply();
        method.accept(reply);
        // Waits up to 30 seconds; await throws AssertionError if no callback comes in that time.
        return reply.await(30);
    }
}
