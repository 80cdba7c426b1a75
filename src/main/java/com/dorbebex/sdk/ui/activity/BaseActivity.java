/*
 * Base for the SDK's fixed-width screens. Each instance pushes itself on a static stack when
 * created, so any screen can finish the whole chain or step back one level. onCreate inflates the
 * subclass layout, sizes the root view, wires the back and close buttons, and then hands the root
 * to the subclass's init. Back and close pop the stack, and when a user action empties it,
 * HsSDK.action decides whether the login or bind flow is told it ended. Screens pass arguments as
 * string intent extras or through the shared DataCache.
 */
package com.dorbebex.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorbebex.sdk.HsSDK;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.servers.BindService;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.HashMap;
import java.util.Stack;

public abstract class BaseActivity extends Activity {
    private static final float DEFAULT_WIDTH_DP = 350;
    private View mRootView;
    private View mToolBar;
    private View mBackView;
    private View mCloseView;
    private int measureWidth;
    private int measureHeight;
    /**
     * Shared by every screen in the process. Pushes happen in onCreate, and the shown code pops
     * only in back and close.
     */
    private static Stack<BaseActivity> activities = new Stack<BaseActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed before the layout work, so the stack already holds this screen when init or its
        // listeners run.
        activities.push(this);
        // The layout must be set before initView and init, because both of them look views up in
        // it.
        setContentView();
        initView();
        init(mRootView);
    }


    protected abstract void init(View view);

    private void initView() {
        mToolBar = findView(R.id.honor_sdk_tool_bar);
        mBackView = findView(R.id.honor_sdk_iv_back);
        mCloseView = findView(R.id.honor_sdk_iv_close);
        // Uses the overridable isShowBack, so a subclass's choice applies before its own init
        // runs. INVISIBLE keeps the button's space in the toolbar.
        if (isShowBack()) {
            mBackView.setVisibility(View.VISIBLE);
        } else {
            mBackView.setVisibility(View.INVISIBLE);
        }
        if (isShowClose()) {
            mCloseView.setVisibility(View.VISIBLE);
        } else {
            mCloseView.setVisibility(View.INVISIBLE);
        }

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(true);
            }
        });

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
    }

    protected void showBack() {
        // Posted to the UI thread so that it can be called from other threads, such as a
        // JavaScript bridge callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackView.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void hideBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackView.setVisibility(View.INVISIBLE);
            }
        });
    }

    protected <T extends View> T findView(int resId) {
        // Every resource id goes through getId before lookup, and the result type is inferred from
        // the caller's variable.
        return findViewById(getId(resId));
    }

    public void startActivity(Class<? extends BaseActivity> clazz) {
        startActivity(clazz, (HashMap<String, String>) null);
    }

    public void startActivity(Class<? extends BaseActivity> clazz, boolean showBack) {
        HashMap<String, String> map = new HashMap<>();
        // Stored as the string "true" or "false", which isShowBack compares against.
        map.put("isShowBack", showBack + "");
        startActivity(clazz, map);
    }

    public void startActivity(Class<? extends BaseActivity> clazz, HashMap<String, String> map) {
        Intent it = new Intent(this, clazz);
        //disable  recentsScreen
        it.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (map != null) {
            // Each entry becomes a string extra, and a null map adds none.
            for (String key : map.keySet()) {
                it.putExtra(key, map.get(key));
            }
        }
        startActivity(it);
    }

    public static void startActivity(Activity activity, Class<? extends BaseActivity> clazz) {
        // Passes an empty map, so the new screen gets no extras and its isShowBack defaults to
        // true.
        startActivity(activity, clazz, new HashMap<String, String>());
    }

    public static void startActivity(Activity activity, Class<? extends BaseActivity> clazz, String url) {
        HashMap<String, String> map = new HashMap<>();
        // The address goes under WebViewActivity.KEY_URL, which is the key WebViewActivity.init
        // reads.
        map.put(WebViewActivity.KEY_URL, url);
        startActivity(activity, clazz, map);
    }

    public static void startActivity(Activity activity, Class<? extends BaseActivity> clazz, HashMap<String, String> map) {
        Intent it = new Intent(activity, clazz);
        //disable  recentsScreen
        it.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (map != null) {
            for (String key : map.keySet()) {
                it.putExtra(key, map.get(key));
            }
        }
        activity.startActivity(it);
    }

    protected abstract int getLayoutId();

    protected void setContentView() {

        setContentView(getId(getLayoutId()));

        mRootView = findView(R.id.honor_sdk_root);
        // Measures with UNSPECIFIED specs, so the stored size is the root's natural size before
        // the fixed width below is applied.
        int[] size = getTargetSize(mRootView);
        measureWidth = size[0];
        measureHeight = size[1];

        // The width comes from getLayoutWidth (350 dp converted to pixels unless a subclass
        // overrides it), and the height wraps the content.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(this.getLayoutWidth(), getLayoutHeight());
        mRootView.setLayoutParams(lp);
    }

    protected int getId(int resId) {
        // Maps a resource id through the parser that HsUtils.getIdParser returns for this context.
        // All layout and view lookups in these screens go through here.
        return HsUtils.getIdParser(this).id(resId);
    }

    protected boolean isShowClose() {
        return true;
    }

    public void close() {
        close(false);
    }

    public void close(boolean cancelByUser) {
        //close all activities
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (cancelByUser) {
                rootTaskCheck(activity);
            }
            activity.finish();
        }
    }

    protected void back(boolean cancelByUser) {
        // Does nothing if the stack is already empty.
        if (!activities.isEmpty()) {
            BaseActivity current = activities.pop();
            if (cancelByUser) {
                rootTaskCheck(current);
            }
            if (!activities.isEmpty()) {
                BaseActivity peek = activities.peek();
                // Starts a new instance of the class below instead of resuming the existing one,
                // and the new instance pushes itself in onCreate. No extras are passed, so it
                // shows its back button unless its class overrides isShowBack.
                current.startActivity(peek.getClass());
            }
            current.finish();
        }
    }

    protected void back() {
        back(false);
    }

    private void rootTaskCheck(Activity activity) {
        // Runs after the pop, so a size of 0 means the closed screen was the last one open.
        // Example: with one screen on the stack and HsSDK.action set to ACTION_LOGIN, closing it
        // calls LoginService.loginFinish with null. Any other action gets no callback.
        if (activities.size() == 0) {
            if (HsSDK.action == HsSDK.ACTION_LOGIN || HsSDK.action == HsSDK.ACTION_SWITCH_ACCOUNT) {
                LoginService.loginFinish(activity, null);
            } else if (HsSDK.action == HsSDK.ACTION_BIND || HsSDK.action == HsSDK.ACTION_UNBIND) {
                BindService.bindFinish(activity, null);
            }
        }
    }

    protected boolean isShowBack() {
        // A missing extra gives null, which is not equal to "false", so the back button shows by
        // default. Only the exact string "false" hides it.
        return !"false".equals(getIntent().getStringExtra("isShowBack"));
    }

    protected boolean supportKeyBack() {
        return isShowBack();
    }

    public void putArgument(String key, Object value) {
        // Values go to the process-wide DataCache singleton, so any screen can read them back with
        // getArgument, cast to whatever type the caller expects.
        DataCache.getInstance().put(key, value);
    }

    public <T> T getArgument(String key) {
        return DataCache.getInstance().get(key);
    }

    @Override
    public void onBackPressed() {

        // When back is not supported, the key press is ignored entirely, because
        // super.onBackPressed is never called.
        if (supportKeyBack()) {
            back(true);
        }
    }

    private int dp2px(final float dpValue) {
        return HsUtils.dp2px(this,dpValue);
    }


    private int[] getTargetSize(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        return new int[]{width, height};
    }

    public int getLayoutWidth() {
        return dp2px(DEFAULT_WIDTH_DP);
    }

    public int getLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded so that HsSDK sees new intents delivered to any SDK screen.
        HsSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that HsSDK sees results returned to any SDK screen.
        HsSDK.onActivityResult(this, requestCode, resultCode, data);
    }
}
