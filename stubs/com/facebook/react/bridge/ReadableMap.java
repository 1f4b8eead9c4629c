/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android), which needs its JNI
 * libraries and a JavaScript engine and so cannot run here. Plain Java, with only the members
 * that this library and its example call.
 */
package com.facebook.react.bridge;

/** A JS object as native code reads it. */
public interface ReadableMap {
    String getString(String name);

    int getInt(String name);

    double getDouble(String name);
}
