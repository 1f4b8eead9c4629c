/* Stand-in for React Native's bridge, whose JNI libraries and JS engine cannot run here: the members used. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Gets the results of activities started from the host's current activity. */
public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
