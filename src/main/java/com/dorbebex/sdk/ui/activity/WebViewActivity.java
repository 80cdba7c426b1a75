/*
 * Shows an SDK web page in a WebView and lets the page call back through a JavaScript object named
 * honoradr. The page can set a back target, open the account-history screen, or hand over a new
 * refresh token. Links the page follows open in a new WebViewActivity, except two app-scheme
 * prefixes, which go to the system. A non-empty backUrl drives both the back button and the back
 * key, and it is cleared whenever a new address loads.
 */
package com.dorbebex.sdk.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbebex.common.view.ProgressBar;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.data.HsURL;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.ui.activity.mainland.HistoryAccountActivity;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    protected WebView webView;
    private String backUrl;
    /**
     * Mirrors whether the back button is shown. It is set only in showBack and is returned by
     * supportKeyBack.
     */
    private boolean supportKeyBack;
    public class JavascriptCallAndroid {
        @JavascriptInterface
        public void callAndroid(String res) {
            try {
                JSONObject json = new JSONObject(res);
                String action = json.optString("action");
                JSONObject data = json.optJSONObject("data");
                if ("back".equals(action)) {
                    // Kept relative to the default host, because back later adds
                    // HsURL.getDefaultHost() in front of it.
                    backUrl = data.optString("url");
                    showBack();
                } else if ("switchAccount".equals(action)) {
                    startActivity(HistoryAccountActivity.class);
                } else if ("refreshToken".equals(action)) {
                    String refreshToken = data.optString("refresh_token");
                    if (!TextUtils.isEmpty(refreshToken)) {
                        // Updates the HsUserInfo already held in DataCache in place. Nothing
                        // changes if no user info is stored or the token is empty.
                        HsUserInfo info = getArgument(DataCache.USER_INFO);
                        if (info != null) {
                            info.setRefreshToken(refreshToken);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void startActivity(Class<? extends BaseActivity> clazz, String url) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put(KEY_URL, url);
        startActivity(clazz, parameters);
        // Applied right after starting the screen, so the change of page uses the platform fade
        // animations.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public static final String KEY_URL = "url";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(View root) {
        webView = findView(R.id.honor_sdk_user_center_webview);
        // A missing extra leaves url null. In that case no progress bar is shown, but url is still
        // passed to loadUrl.
        url = getIntent().getStringExtra(KEY_URL);
        if (url != null) {
            ProgressBar.show(this);
        }
        // Cleared so that a fresh page starts with the back button hidden until the page sends a
        // back action.
        backUrl = null;
        webView.loadUrl(url);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Page script reaches callAndroid through the global name honoradr.
        webView.addJavascriptInterface(new JavascriptCallAndroid(), "honoradr");
        final WebSettings mWebSettings = webView.getSettings();
        //use "android" as the user-agent
        mWebSettings.setUserAgentString("android");
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HsUtils.getLogger().d("callAndroid.url=" + url);
                // These two schemes are handed to the system with ACTION_VIEW so that an installed
                // app can handle them. Returning true keeps the WebView from loading them.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays://platformapi/startApp?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                }

                // The single-top screen loads the link through onNewIntent, so this view does not.
                startActivity(WebViewActivity.class, url);


                // Returning true stops this WebView from loading the link itself, and the new
                // screen loads it instead.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // showBack decides visibility from backUrl, so a finished page shows the button
                // only if the page asked for it.
                showBack();
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView v, int newProgress) {
                super.onProgressChanged(v, newProgress);
                // Full progress counts as load complete. Back visibility is refreshed, and the
                // progress bar shown in init or onNewIntent is hidden.
                if (newProgress == 100) {
                    showBack();
                    ProgressBar.hide(WebViewActivity.this);
                    HsUtils.getLogger().d("hash.onPageFinished=");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.honor_sdk_activity_user_center;
    }

    /**
     * Set from the launching intent in init. onNewIntent loads its own local address and leaves
     * this field unchanged.
     */
    private String url;

    @Override
    protected void showBack() {
        // Example: a backUrl of "/a" shows the button and enables the back key. A null or empty
        // backUrl hides the button and disables the key, so onBackPressed then does nothing.
        if (!TextUtils.isEmpty(backUrl)) {
            super.showBack();
            supportKeyBack = true;
        } else {
            hideBack();
            supportKeyBack = false;
        }
    }

    @Override
    protected void back(boolean cancelByUser) {
        if (TextUtils.isEmpty(backUrl)) {
            super.back(cancelByUser);
        } else {
            // Example: with default host H and a backUrl of /a, this opens H/a in a new screen,
            // and the current screen stays open.
            String url = HsURL.getDefaultHost() + backUrl;
            startActivity(this.getClass(), url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra(KEY_URL);
        // Reset before loading, so the new page starts without a back target.
        backUrl = null;
        HsUtils.getLogger().d("hash.url=" + url);
        if (url != null) {
            ProgressBar.show(this);
        }
        webView.loadUrl(url);
    }

    protected boolean isShowBack() {
        // Starts with the back button hidden, and showBack later shows it only when backUrl is
        // set.
        return false;
    }


    @Override
    protected boolean supportKeyBack() {
        // Uses the field instead of isShowBack, so the back key follows the state the page sets
        // rather than the fixed false above.
        return supportKeyBack;
    }

}
