/*
 * Provides under Robolectric what React Native gives the modules: a resumed activity, a
 * ReactApplicationContext on it and the package's three modules. statuses reads back the events
 * the context has recorded, map builds argument maps, and Reply collects callback invocations.
 * Reply.await runs the main looper while it waits, because module work posted there would not
 * otherwise run in a test.
 */
package com.landetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.landetro.data.Device;
import com.landetro.print.Print;
import com.landetro.transaction.Transaction;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Does React Native's part: a current activity and the package's modules. */
public class Host {
    public final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(activity);
    public final LandetroPackage reactPackage = new LandetroPackage();
    public final Device device;
    public final Transaction transaction;
    public final Print print;

    public Host() {
        // The activity is made current before the modules are created, so modules that look it up
        // find it.
        context.onHostResume(activity);
        List<NativeModule> modules = reactPackage.createNativeModules(context);
        // The indexes follow the order in which createNativeModules lists the modules.
        device = (Device) modules.get(0);
        transaction = (Transaction) modules.get(1);
        print = (Print) modules.get(2);
    }

    /** The "EventTransfer" statuses emitted so far. */
    public List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // event[0] is the name and event[1] the payload; only statusTrans is kept, in emission
        // order.
        for (Object[] event : context.getEmittedEvents())
            if (event[0].equals("EventTransfer"))
                statuses.add(((ReadableMap) event[1]).getString("statusTrans"));
        return statuses;
    }

    /** A JS object from keys and values; numbers are doubles, as in JS. */
    public static WritableMap map(Object... pairs) {
        WritableMap map = Arguments.createMap();
        // Pairs alternate key and value; map("modalidade", 2) stores 2.0, and any value that is
        // not a Number is cast to String.
        for (int i = 0; i < pairs.length; i += 2)
            if (pairs[i + 1] instanceof Number)
                map.putDouble((String) pairs[i], ((Number) pairs[i + 1]).doubleValue());
            else
                map.putString((String) pairs[i], (String) pairs[i + 1]);
        return map;
    }

    public static class HostActivity extends Activity {
        public final List<String> titles = new CopyOnWriteArrayList<>();

        @Override
        protected void onTitleChanged(CharSequence title, int color) {
            super.onTitleChanged(title, color);
            // Records every title set on the activity so tests can check them.
            titles.add(title.toString());
        }
    }

    /** A JS callback: keeps each invocation; await runs the main looper until one comes. */
    public static class Reply implements Callback {
        public final List<Object[]> calls = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        public Object[] await(int seconds) throws InterruptedException {
            // Polls every 5 ms and idles the main looper each round so callbacks posted there can
            // run; await(30) gives up after 30000 ms.
            for (long end = System.currentTimeMillis() + seconds * 1000L; calls.isEmpty(); Thread.sleep(5)) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("no callback in " + seconds + " s");
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more idle runs anything still queued before returning.
            shadowOf(Looper.getMainLooper()).idle();
            // Returns only the first invocation; any later ones stay in calls.
            return calls.get(0);
        }
    }
}
