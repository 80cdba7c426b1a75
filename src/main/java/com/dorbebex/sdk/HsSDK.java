/*
 * Static entry point the game calls. init stores the config and prepares HTTP. login,
 * startNewGame, switchAccount, pay, bind and unbind then hand work to LoginService, HttpService, a
 * third-party implementation or an SDK activity. Shared state lives in statics and DataCache:
 * action records the flow started last, callbacks are cached under CALLBACK_LOGIN or CALLBACK_BIND
 * so later screens can answer them, and USER_INFO decides whether a user is logged in. init must
 * come before login, and a login before pay, bind, unbind or switchAccount. The host activity must
 * forward its lifecycle calls here for the float view and third-party callbacks.
 */
package com.dorbebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.trivialdrive.util.SkuDetails;
import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.data.HsURL;
import com.dorbebex.sdk.entity.BindResult;
import com.dorbebex.sdk.entity.HistoryAccountInfo;
import com.dorbebex.sdk.entity.HsOrderInfo;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.entity.OrderResult;
import com.dorbebex.sdk.entity.PayResult;
import com.dorbebex.sdk.entity.ThirdPayResult;
import com.dorbebex.sdk.servers.HttpService;
import com.dorbebex.sdk.servers.LoginService;
import com.dorbebex.sdk.servers.PayService;
import com.dorbebex.sdk.third.IThird;
import com.dorbebex.sdk.third.ThirdBase;
import com.dorbebex.sdk.third.ThirdFactory;
import com.dorbebex.sdk.third.ThirdGoogle;
import com.dorbebex.sdk.ui.activity.AgreementActivity;
import com.dorbebex.sdk.ui.activity.BaseActivity;
import com.dorbebex.sdk.ui.activity.WebViewActivity;
import com.dorbebex.sdk.ui.activity.mainland.HistoryAccountActivity;
import com.dorbebex.sdk.ui.activity.oversea.OverseaBindActivity;
import com.dorbebex.sdk.ui.activity.oversea.OverseaThirdActivity;
import com.dorbebex.sdk.ui.view.FloatViewNoPermission;
import com.dorbebex.sdk.utils.HsHttpUtils;
import com.dorbebex.sdk.utils.HsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HsSDK {

    //缓存相关key
    public static final String KEY_HISTORY_ACCOUNT_INFO = "history_account_info";
    /**
     * login compares the stored value with the string "true". Any other value, including a missing
     * one, opens the agreement screen instead of logging in.
     */
    public static final String ACCEPT_USER_AGREEMENT = "accept_user_agreement";

    //动作
    public static final int ACTION_INIT = 1;
    public static final int ACTION_LOGIN = 2;
    public static final int ACTION_SWITCH_ACCOUNT = 3;
    public static final int ACTION_BIND = 4;
    public static final int ACTION_UNBIND = 5;
    public static final int ACTION_PAY = 6;
    public static final int ACTION_EXIT = 8;
    /**
     * Each public flow method sets this first, even when its login check then fails; the
     * user-center click resets it to 0.
     */
    public static int action;

    /**
     * Set only by init and never cleared, exit included, so login after exit needs no second init.
     */
    private static boolean init;

    //悬浮窗根布局
    private static FloatViewNoPermission floatViewNoPermission;

    /**
     * The click listener keeps the activity passed to the first init that builds the view. The
     * user center opens from that activity even when a later activity shows the view.
     */
    public static void init(final Activity activity, HsConfig config) {
        init = true;
        action = ACTION_INIT;

        HsHttpUtils.init(activity.getBaseContext());

        // This is a reference comparison. Passing the object from getConfig leaves it in place;
        // any other object replaces the shared instance for all later getConfig calls.
        if (config != HsConfig.getConfig()) {
            HsConfig.config = config;
        }

        //创建玩家中心悬浮窗
        if (floatViewNoPermission == null && config.getArea() == HsConfig.MAINLAND) {
            // Built only when none exists and the area is MAINLAND, so repeated init calls keep
            // the first view and its listener.
            floatViewNoPermission = new FloatViewNoPermission();
            floatViewNoPermission.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HsUserInfo userInfo = DataCache.getInstance().get(DataCache.USER_INFO);
                    // The user center is no login flow: closing it must not report a login cancel.
                    action = 0;
                    // String.format fills the USER_CENTER pattern with the package id, then the
                    // access token.
                    String url = String.format(HsURL.USER_CENTER.url(), HsConfig.getConfig().getPkId(), userInfo.getAccessToken());
                    BaseActivity.startActivity(activity, WebViewActivity.class, url);
                }
            });
        }
    }

    /**
     * Asks the server for a new guest account; the login that ends it calls the callback stored
     * under callback_login.
     */
    public static void startNewGame(final Activity activity, Callback<HsUserInfo> callback) {
        // Unlike login, this checks neither init nor the agreement flag.
        HsSDK.action = ACTION_LOGIN;

        // Stored before the request so the login that ends the flow can find this callback.
        DataCache.getInstance().put(DataCache.CALLBACK_LOGIN, callback);
        LoginService.startNewGame(activity);
    }


    /**
     * 登录
     *
     * @param activity
     * @param callback
     */
    public static void login(Activity activity, Callback<HsUserInfo> callback) {
        HsSDK.action = ACTION_LOGIN;

        // Without init, this fails at once with a localized message and caches nothing.
        if (!init) {
            HsUserInfo hsUserInfo = new HsUserInfo();
            hsUserInfo.setMessage(HsUtils.getIdParser(activity).get(R.string.honor_sdk_please_init));
            hsUserInfo.success(false);
            callback.onFinish(hsUserInfo);
            return;
        }

        // Loads history accounts and caches them under KEY_HISTORY_ACCOUNT_INFO before either
        // branch runs.
        ArrayList<HistoryAccountInfo> infos = LoginService.getHistoryAccountInfo(activity);
        DataCache.getInstance().put(KEY_HISTORY_ACCOUNT_INFO, infos);

        // Stored before the branch, since neither LoginService.login nor the agreement screen is
        // handed the callback directly.
        DataCache.getInstance().put(DataCache.CALLBACK_LOGIN, callback);
        String isAcceptUserAgreement = HsUtils.getString(activity, ACCEPT_USER_AGREEMENT);
        if ("true".equals(isAcceptUserAgreement)) {//同意过用户协议
            LoginService.login(activity, false);
        } else {//没有同意过用户协议
            // The agreement screen receives a single "url" parameter.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("url", HsURL.USER_AGREEMENT.url());
            BaseActivity.startActivity(activity, AgreementActivity.class, params);
        }
    }

    /**
     * 切换账号
     *
     * @param activity
     * @param callback
     */
    public static void switchAccount(Activity activity, Callback<HsUserInfo> callback) {
        HsSDK.action = ACTION_SWITCH_ACCOUNT;
        // Cached before checkLogin, so a failed check answers the callback at once but still
        // leaves it cached.
        DataCache.getInstance().put(DataCache.CALLBACK_LOGIN, callback);
        if (!checkLogin(activity, callback, new HsUserInfo()))
            return;

        // Any area other than OVERSEA, including an unset 0, opens the history-account list.
        if (HsConfig.getConfig().getArea() == HsConfig.OVERSEA) {
            BaseActivity.startActivity(activity, OverseaThirdActivity.class);
        } else {
            BaseActivity.startActivity(activity, HistoryAccountActivity.class);
        }
    }

    /**
     * 支付接口
     *
     * @param activity
     * @param callback
     */
    public static void pay(final Activity activity, final HsOrderInfo orderInfo, final Callback<PayResult> callback) {
        HsSDK.action = ACTION_PAY;
        if (!checkLogin(activity, callback, new PayResult()))
            return;

        // Requests the order first; its pay channel then picks between the web page and Google
        // billing.
        HttpService.payOrder(activity, orderInfo, new Callback<OrderResult>() {
            @Override
            public void onFinish(final OrderResult result) {
                if (result.success()) {

                    String payChannel = result.getPayChannel();
                    if (OrderResult.PAY_CHANNEL_WEB.equals(payChannel)) {
                        //跳转网页支付
                        BaseActivity.startActivity(activity, WebViewActivity.class, result.getWebUrl());
                    } else if (OrderResult.PAY_CHANNEL_GOOGLE.equals(payChannel)) {
                        //google pay
                        IThird third = ThirdFactory.createThird(activity, Platform.GOOGLE);
                        // Passes the server order to Google billing. A successful purchase goes to
                        // the server for confirmation; a failed one is reported here.
                        third.pay(activity, orderInfo, result.getOrder(), new Callback<ThirdPayResult>() {
                            @Override
                            public void onFinish(ThirdPayResult thirdPayResult) {
                                if (thirdPayResult.success()) { //谷歌支付后台流程
                                    // The pay callback is handed on, and PayService answers it
                                    // after confirmation.
                                    PayService.payOrderNotify(activity, Platform.GOOGLE, thirdPayResult, callback);
                                } else {
                                    // Copies the billing code and message into a failed PayResult,
                                    // so the game sees the third-party reason.
                                    PayResult payResult = new PayResult();
                                    payResult.success(false);
                                    payResult.setCode(thirdPayResult.getCode());
                                    payResult.setMessage(thirdPayResult.getMessage());
                                    callback.onFinish(payResult);
                                }

                            }
                        });
                    }


                } else {
                    //提示错误
                    HsUtils.showToast(activity, result.getMessage());
                }
            }
        });
    }

    /**
     * 绑定facebook账号
     *
     * @param activity
     * @param callback
     */
    public static void bind(final Activity activity, Callback<BindResult> callback) {
        HsSDK.action = ACTION_BIND;
        // Cached before the login check, as in switchAccount.
        DataCache.getInstance().put(DataCache.CALLBACK_BIND, callback);
        if (!checkLogin(activity, callback, new BindResult())) {
            return;
        }
        // Any area other than OVERSEA throws a RuntimeException naming the area value.
        if(HsConfig.OVERSEA == HsConfig.getConfig().getArea()){
            BaseActivity.startActivity(activity, OverseaBindActivity.class);
        }
        else{
            throw new RuntimeException("HsSDK bind error:"+HsConfig.getConfig().getArea()+" don't support bind account");
        }
    }

    /**
     * 检测用户登录
     *
     * @param activity
     * @param callback
     * @param result
     * @return
     */
    private static boolean checkLogin(Activity activity, Callback callback, Result result) {
        HsUserInfo userInfo = DataCache.getInstance().get(DataCache.USER_INFO);
        // A missing user and a cached but unsuccessful user both count as logged out.
        if (userInfo == null || !userInfo.success()) {
            result.success(false);
            result.setMessage(HsUtils.getIdParser(activity).get(R.string.honor_sdk_please_login));
            callback.onFinish(result);
            return false;
        }
        return true;
    }

    /**
     * 解绑Facebook账号
     * @param activity
     * @param callback
     */
    public static void unbind(Activity activity, Callback<BindResult> callback) {
        HsSDK.action = ACTION_UNBIND;
        // Uses the same callback key and screen as bind; only the value written to action differs.
        DataCache.getInstance().put(DataCache.CALLBACK_BIND, callback);
        if (!checkLogin(activity, callback, new BindResult())) {
            return;
        }
        if(HsConfig.OVERSEA == HsConfig.getConfig().getArea()){
            BaseActivity.startActivity(activity, OverseaBindActivity.class);
        }
        else{
            throw new RuntimeException("HsSDK bind error:"+HsConfig.getConfig().getArea()+" don't support unbind account");
        }
    }

    /**
     * 显示玩家中心悬浮窗
     * @param activity
     */
    public static void showFloatView(Activity activity) {
        // The view exists only after a MAINLAND init and before recycleFloatView.
        if (floatViewNoPermission != null) {
            floatViewNoPermission.show(activity);
        }
    }

    /**
     * 隐藏悬浮窗口
     */
    public static void hideFloatView() {
        if (floatViewNoPermission != null) {
            floatViewNoPermission.hide();
        }
    }

    /**
     * 回收悬浮窗口，在游戏退出的时候调用
     */
    public static void recycleFloatView() {
        // The next MAINLAND init then builds a new view and listener.
        floatViewNoPermission = null;
    }

    /**
     * 检测是否登录
     *
     * @return
     */
    public static boolean isLogin() {
        // Same test as checkLogin, but with no callback or message.
        HsUserInfo userInfo = DataCache.getInstance().get(DataCache.USER_INFO);
        if (userInfo == null || !userInfo.success()) {
            return false;
        }
        return true;
    }

    /**
     * 退出：清空缓存并关闭当前Activity
     *
     * @param activity
     */
    public static void exit(Activity activity) {
        action = ACTION_EXIT;
        // Clearing the cache drops the user info and stored callbacks, so isLogin returns false
        // afterwards.
        DataCache.getInstance().clearCache();
        activity.finish();
    }

    public static void onCreate(Activity activity) {

    }

    public static void onStop(Activity activity) {
        HsSDK.hideFloatView();
    }

    public static void onResume(Activity activity) {
        // Shows the view only for a logged-in user; showFloatView still does nothing when no view
        // was built.
        if (HsSDK.isLogin()) {
            HsSDK.showFloatView(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        // Recycles the view before forwarding to the current third-party platform.
        recycleFloatView();

        //第三方回调处理
        IThird currentThird = ThirdFactory.createThird(activity, ThirdBase.getCurrentPlatform());
        // Forwards only when the factory returns an implementation for the platform ThirdBase
        // reports as current.
        if(currentThird != null){
            currentThird.onDestroy(activity);
        }

    }

    public static void onNewIntent(Activity activity, Intent intent) {
        //第三方回调处理
        IThird currentThird = ThirdFactory.createThird(activity, ThirdBase.getCurrentPlatform());
        // Same null-guarded forwarding as onDestroy, for intents that come back to the activity.
        if(currentThird != null){
            currentThird.onNewIntent(activity, intent);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        //第三方回调处理
        IThird currentThird = ThirdFactory.createThird(activity, ThirdBase.getCurrentPlatform());
        // Passes request code, result code and data on unchanged.
        if(currentThird != null){
            currentThird.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 海外SDK获取商品details信息
     * @param activity
     * @param goodsId 商品ID
     * @return
     */
    public static SkuDetails getSkuDetails(Activity activity, String goodsId){
        // Returns null outside OVERSEA, so callers in other areas must handle null.
        if(HsConfig.getConfig().getArea() != HsConfig.OVERSEA){
            return null;
        }
        // The cast requires the factory to return a ThirdGoogle for GOOGLE; any other type throws
        // ClassCastException.
        ThirdGoogle thirdGoogle = (ThirdGoogle)ThirdFactory.createThird(activity, Platform.GOOGLE);
        return thirdGoogle.getSkuDetails(goodsId);
    }

}
