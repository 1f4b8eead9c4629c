/*
 * Gives React Native the three native modules, each built on the context it passes in, and an
 * empty list of view managers.
 */
package com.landetro;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.landetro.data.Device;
import com.landetro.print.Print;
import com.landetro.transaction.Transaction;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a React Native app adds to its packages: it registers the "Device", "Transaction" and
 * "Print" modules, and no views.
 */
public class LandetroPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list order matters to code that takes the modules by index: the test Host reads
        // Device, Transaction and Print at 0, 1 and 2.
        return Arrays.<NativeModule>asList(
                new Device(reactContext),
                new Transaction(reactContext),
                new Print(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
