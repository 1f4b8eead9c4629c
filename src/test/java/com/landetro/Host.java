package com.landetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.landetro.data.Device;
import com.landetro.print.Print;
import com.landetro.transaction.Transaction;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Does React Native's part in tests: a current activity and the package's modules. */
public class Host {
    public final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(activity);
    public final Device device;
    public final Transaction transaction;
    public final Print print;
    public final List<ViewManager> viewManagers;

    public Host() {
        context.onHostResume(activity);
        LandetroPackage reactPackage = new LandetroPackage();
        List<NativeModule> modules = reactPackage.createNativeModules(context);
        device = (Device) modules.get(0);
        transaction = (Transaction) modules.get(1);
        print = (Print) modules.get(2);
        viewManagers = reactPackage.createViewManagers(context);
    }

    /** The "EventTransfer" statuses emitted so far. */
    public List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (Object[] event : context.getEmittedEvents()) {
            if (event[0].equals("EventTransfer")) {
                statuses.add(((ReadableMap) event[1]).getString("statusTrans"));
            }
        }
        return statuses;
    }

    /** Keeps the titles the activity shows. */
    public static class HostActivity extends Activity {
        public final List<String> titles = new CopyOnWriteArrayList<>();

        @Override
        protected void onTitleChanged(CharSequence title, int color) {
            super.onTitleChanged(title, color);
            titles.add(title.toString());
        }
    }

    /** A JS callback: keeps each invocation, and waits for one while the main looper runs. */
    public static class Reply implements Callback {
        public final List<Object[]> calls = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        public Object[] await(int seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (calls.isEmpty()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no callback in " + seconds + " s");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return calls.get(0);
        }
    }
}
