/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship;

import android.util.Log;

/**
 * The SDK's logger: writes to logcat under the tag "UALib".
 */
public final class Logger {
    private static final String TAG = "UALib";

    private Logger() {
    }

    /** Logs an error. */
    public static void error(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    /** Logs a warning. */
    public static void warn(Throwable t, String message, Object... args) {
        // Every call reaches logcat here, unlike the SDK's Logger, which drops messages below its
        // configured log level.
        Log.w(TAG, format(message, args), t);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
