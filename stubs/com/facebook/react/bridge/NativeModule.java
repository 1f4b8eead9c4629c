/* Stand-in for React Native's bridge, whose JNI libraries and JS engine cannot run here: the members used. */
package com.facebook.react.bridge;

/** A module that JS reaches by its name. */
public interface NativeModule {
    String getName();
}
