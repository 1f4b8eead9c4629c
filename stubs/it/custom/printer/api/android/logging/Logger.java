/* Stand-in for the Custom printer library (no registry serves it): its logger. */
package it.custom.printer.api.android.logging;

import android.util.Log;

/**
 * Writes the API's messages to the Android log under the tag "CustomAndroidAPI" while enabled.
 */
public class Logger {
    private static final String TAG = "CustomAndroidAPI";
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        if (enabled)
            Log.i(TAG, message);
    }

    public static void error(String message) {
        if (enabled)
            Log.e(TAG, message);
    }
}
