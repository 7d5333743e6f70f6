package com.gardavio.android.armada.impl;

/**
 * A material that the network shows as a notification.
 */
public abstract class NotificationMaterialImpl extends MaterialImpl {

    public abstract void showAsNotification();
}
