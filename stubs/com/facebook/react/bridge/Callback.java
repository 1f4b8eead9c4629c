/* Stand-in for React Native's bridge, whose JNI libraries and JS engine cannot run here: the members used. */
package com.facebook.react.bridge;

/** A JS function handed to a native method; the arguments go back to JS. */
public interface Callback {
    void invoke(Object... args);
}
