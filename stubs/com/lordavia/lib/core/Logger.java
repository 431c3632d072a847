/* Stand-in for the maker's logging library: writes to android.util.Log; log/debug only when debug is on. */
package com.lordavia.lib.core;

import android.util.Log;

public class Logger {
    private static final String TAG = "Lordavia";
    private static boolean debug = false;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void log(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
