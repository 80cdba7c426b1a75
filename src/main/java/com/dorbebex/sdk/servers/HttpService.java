/*
 * Wraps each login, bind and payment endpoint in a static method. Each method builds a
 * ParameterMap, posts it asynchronously to the matching HsURL and delivers the parsed entity to a
 * Callback. Every request uses an HsResponseHandler bound to the activity, so the progress view
 * shows while the request runs and the callback runs on the main looper. unbind, bind and payOrder
 * read the access token from the user cached under USER_INFO, so a login must have stored that
 * user first. Every method except phoneVerify passes the result on without checking success, and
 * callers inspect the entity themselves.
 */
package com.dorbebex.sdk.servers;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.data.HsURL;
import com.dorbebex.sdk.entity.BindResult;
import com.dorbebex.sdk.entity.HsOrderInfo;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.entity.LoginMobile;
import com.dorbebex.sdk.entity.OrderResult;
import com.dorbebex.sdk.entity.PayResult;
import com.dorbebex.sdk.impl.HsResponse;
import com.dorbebex.sdk.impl.HsResponseHandler;
import com.dorbebex.sdk.utils.HsHttpUtils;
import com.dorbebex.sdk.utils.HsUtils;

/**
 * 登录、绑定与支付相关的网络请求
 */
public class HttpService {

    /**
     * Asks the server which second step a mobile number needs and reports it as a boolean: true
     * when next is code, false when next is password.
     */
    public static void phoneVerify(final Activity activity, String phone, String area, boolean isCode, final Callback<Boolean> callback) {
        ParameterMap<String> params = new ParameterMap();
        params.put("mobile", phone);
        params.put("area", area);
        params.put("is_code", isCode ? "1" : "0");
        HsHttpUtils.getHttpClient().postAsync(HsURL.LOGIN_MOBILE.url(), params, new HsResponseHandler<LoginMobile>(activity) {
            @Override
            public void onFinish(HsResponse response, LoginMobile result) {
                if (response.success()) {
                    // A null callback makes a successful check silent, while a failed check still
                    // shows the server message as a toast.
                    if (callback == null) {
                        return;
                    }
                    String next = result.getNext();
                    if ("code".equals(next)) {
                        callback.onFinish(true);
                    } else if ("password".equals(next)) {
                        callback.onFinish(false);
                    }
                } else {
                    HsUtils.showToast(activity, response.getMessage());
                }
            }
        });
    }

    /**
     * Completes a mobile login with a received verification code. The result reaches the callback
     * even when the server reports failure, and callback must not be null.
     */
    public static void phoneCodeLogin(final Activity activity, String phone, String area, String code, final Callback<HsUserInfo> callback) {
        ParameterMap<String> params = new ParameterMap();
        params.put("mobile", phone);
        params.put("area", area);
        params.put("code", code);
        HsHttpUtils.getHttpClient().postAsync(HsURL.LOGIN_MOBILE_CODE.url(), params, new HsResponseHandler<HsUserInfo>(activity) {
            @Override
            public void onFinish(HsResponse response, HsUserInfo result) {
                callback.onFinish(result);
            }
        });
    }

    public static void phonePasswordLogin(final Activity activity, String phone, String area, String password, final Callback<HsUserInfo> callback) {
        ParameterMap<String> params = new ParameterMap();
        params.put("mobile", phone);
        params.put("area", area);
        // The password is sent under the key code, the same key that the code-login request uses.
        params.put("code", password);
        HsHttpUtils.getHttpClient().postAsync(HsURL.LOGIN_MOBILE_PASSWORD.url(), params, new HsResponseHandler<HsUserInfo>(activity) {
            @Override
            public void onFinish(HsResponse response, HsUserInfo result) {
                callback.onFinish(result);
            }
        });
    }

    /**
     * Logs in as a guest. fnreg=1 is added only for a new user; otherwise the request carries no
     * parameters of its own.
     */
    public static void touristLogin(final Activity activity, boolean newUser, final Callback<HsUserInfo> callback) {
        ParameterMap<String> params = new ParameterMap();
        if (newUser) {
            params.put("fnreg", "1");
        }
        HsHttpUtils.getHttpClient().postAsync(HsURL.GUEST_REGISTER.url(), params, new HsResponseHandler<HsUserInfo>(activity) {
            @Override
            public void onFinish(HsResponse response, HsUserInfo result) {
                callback.onFinish(result);
            }
        });
    }

    /**
     * Exchanges a stored refresh token for a new user result.
     */
    public static void refreshTokenLogin(final Activity activity, String refreshToken, final Callback<HsUserInfo> callback) {
        ParameterMap<String> params = new ParameterMap();
        params.put("refresh_token", refreshToken);
        HsHttpUtils.getHttpClient().postAsync(HsURL.LOGIN_REFRESH_TOKEN.url(), params, new HsResponseHandler<HsUserInfo>(activity) {
            @Override
            public void onFinish(HsResponse response, HsUserInfo result) {
                callback.onFinish(result);
            }
        });
    }

    /**
     * partner names the platform, and data carries the third-party credentials in whatever string
     * form the caller produced.
     */
    public static void thirdLogin(final Activity activity, String partner, String data, final Callback<HsUserInfo> callback) {
        ParameterMap<String> params = new ParameterMap();
        params.put("partner", partner);
        params.put("data", data);
        HsHttpUtils.getHttpClient().postAsync(HsURL.THIRD_LOGIN.url(), params, new HsResponseHandler<HsUserInfo>(activity) {
            @Override
            public void onFinish(HsResponse response, HsUserInfo result) {
                callback.onFinish(result);
            }
        });
    }

    public static void unbind(final Activity activity, String partner, final Callback<BindResult> callback) {
        // Reads the cached user for its access token. With no cached user, this throws before any
        // request is sent.
        HsUserInfo userInfo = DataCache.getInstance().get(DataCache.USER_INFO);
        ParameterMap<String> params = new ParameterMap();
        params.put("partner", partner);
        params.put("access_token", userInfo.getAccessToken());
        HsHttpUtils.getHttpClient().postAsync(HsURL.UNBIND_ACCOUNT.url(), params, new HsResponseHandler<BindResult>(activity) {
            @Override
            public void onFinish(HsResponse response, BindResult result) {
                callback.onFinish(result);
            }
        });
    }

    /**
     * Links a platform account using its login data and the current user's access token.
     * BindService passes this reply on to bindFinish.
     */
    public static void bind(final Activity activity, String partner, String data, final Callback<BindResult> callback) {
        HsUserInfo userInfo = DataCache.getInstance().get(DataCache.USER_INFO);
        ParameterMap<String> params = new ParameterMap();
        params.put("partner", partner);
        params.put("data", data);
        params.put("access_token", userInfo.getAccessToken());
        HsHttpUtils.getHttpClient().postAsync(HsURL.BIND_ACCOUNT.url(), params, new HsResponseHandler<BindResult>(activity) {
            @Override
            public void onFinish(HsResponse response, BindResult result) {
                callback.onFinish(result);
            }
        });
    }

    /**
     * Creates a server-side order from the game's order info. The numeric level and price are
     * turned into strings by concatenation.
     */
    public static void payOrder(final Activity activity, HsOrderInfo orderInfo, final Callback<OrderResult> callback) {
        HsUserInfo userInfo = DataCache.getInstance().get(DataCache.USER_INFO);
        ParameterMap<String> params = new ParameterMap();
        params.put("access_token", userInfo.getAccessToken());
        params.put("server", orderInfo.getServerId());
        params.put("role", orderInfo.getRoleId());
        params.put("role_name", orderInfo.getRoleName());
        params.put("level", orderInfo.getRoleLevel() + "");
        params.put("product_name", orderInfo.getGoodsName());
        params.put("product_id", orderInfo.getGoodsId());
        params.put("price", orderInfo.getPrice() + "");
        params.put("price_currency", orderInfo.getCurrency());
        params.put("note", orderInfo.getExtra());
        // The reply's weburl is only a path; OrderResult.getWebUrl adds the default host in front
        // of it.
        HsHttpUtils.getHttpClient().postAsync(HsURL.PAY_ORDER.url(), params, new HsResponseHandler<OrderResult>(activity) {
            @Override
            public void onFinish(HsResponse response, OrderResult result) {
                callback.onFinish(result);
            }
        });
    }

    public static void payOrderNotify(Activity activity, String platform, String data, final Callback<PayResult> callback) {
        HsConfig config = HsConfig.getConfig();
        ParameterMap<String> params = new ParameterMap();
        params.put("data", data);
        // url() adds the host first, then the two %s placeholders are filled in order with the
        // configured pkid and the platform.
        String url = String.format(HsURL.PAY_ORDER_NOTIFY.url(), config.getPkId(), platform);
        HsHttpUtils.getHttpClient().postAsync(url, params, new HsResponseHandler<PayResult>(activity) {
            @Override
            public void onFinish(HsResponse response, PayResult result) {
                // callback must not be null. The PayResult arrives whether or not the server
                // accepted the notification.
                callback.onFinish(result);
            }
        });
    }
}
