/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android), which needs its JNI
 * libraries and a JavaScript engine and so cannot run here. Plain Java, with only the members
 * that this library and its example call.
 */
package com.facebook.react.bridge;

import android.content.Context;

/** The context handed to the modules of a package. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
