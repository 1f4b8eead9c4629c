/* Stand-in for React Native's bridge, whose JNI libraries and JS engine cannot run here: the members used. */
package com.facebook.react.bridge;

/** A JS object as native code reads it. */
public interface ReadableMap {
    String getString(String name);

    int getInt(String name);

    double getDouble(String name);
}
