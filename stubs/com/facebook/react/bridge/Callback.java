/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android), which needs its JNI
 * libraries and a JavaScript engine and so cannot run here. Plain Java, with only the members
 * that this library and its example call.
 */
package com.facebook.react.bridge;

/** A JS function handed to a native method; the arguments go back to JS. */
public interface Callback {
    void invoke(Object... args);
}
