/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android), which needs its JNI
 * libraries and a JavaScript engine and so cannot run here. Plain Java, with only the members
 * that this library and its example call.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Gets the results of activities started from the host's current activity. */
public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
