/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android), which needs its JNI
 * libraries and a JavaScript engine and so cannot run here. Plain Java, with only the members
 * that this library and its example call.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** What an app adds to its packages: the native modules and views that it registers with the host. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
