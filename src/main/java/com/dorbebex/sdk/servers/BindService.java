/*
 * Runs the bind or unbind flow for a third-party platform. Unbinding calls the server directly.
 * Binding first runs the platform's own login and then sends its result to the server. Both paths
 * end in bindFinish, which updates the cached user, notifies the callback stored under
 * CALLBACK_BIND and closes a BaseActivity host. A user must already be cached under USER_INFO.
 */
package com.dorbebex.sdk.servers;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.HsSDK;
import com.dorbebex.sdk.Platform;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.data.DataCache;
import com.dorbebex.sdk.entity.BindResult;
import com.dorbebex.sdk.entity.HsUserInfo;
import com.dorbebex.sdk.entity.ThirdLoginResult;
import com.dorbebex.sdk.third.IThird;
import com.dorbebex.sdk.third.ThirdFactory;
import com.dorbebex.sdk.ui.activity.BaseActivity;
import com.dorbebex.sdk.utils.HsUtils;

public class BindService {

    public static void bind(final Activity activity, boolean isBinded, final int platform) {
        if (isBinded) {
            HttpService.unbind(activity, Platform.toString(platform), createBindCallback(activity));
        } else {
            // 调用三方
            IThird third = ThirdFactory.createThird(activity, platform);
            // The login result's string form is sent as the bind data with no success check here,
            // so the server decides the outcome.
            third.login(activity, new Callback<ThirdLoginResult>() {
                @Override
                public void onFinish(ThirdLoginResult result) {
                    HttpService.bind(activity, Platform.toString(platform), result.toString(), createBindCallback(activity));
                }
            });
        }
    }

    public static Callback<BindResult> createBindCallback(final Activity activity) {
        return new Callback<BindResult>() {
            @Override
            public void onFinish(BindResult result) {
                bindFinish(activity, result);
            }
        };
    }

    public static void bindFinish(Activity activity, BindResult result) {
        // The message depends on HsSDK.action: the bind-cancel text when it equals ACTION_BIND,
        // otherwise the unbind-cancel text.
        if (result == null) { // 没有结果时按取消处理
            result = new BindResult();
            result.success(false);
            String message;
            if (HsSDK.action == HsSDK.ACTION_BIND) {
                message = HsUtils.getIdParser(activity).get(R.string.honor_sdk_bind_cancel);
            } else {
                message = HsUtils.getIdParser(activity).get(R.string.honor_sdk_unbind_cancel);
            }
            result.setMessage(message);
        }
        HsUserInfo userInfo = DataCache.getInstance().get(DataCache.USER_INFO);
        // Only a successful result changes the cached user's nickname and bound state, and the
        // cached object is modified in place.
        if (result.success()) {
            userInfo.setNickname(result.getNickname());
            userInfo.setBinded(result.getBinded());
        }
        Callback<BindResult> callback = DataCache.getInstance().get(DataCache.CALLBACK_BIND);
        if (callback != null) {
            callback.onFinish(result);
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).close(false);
        }
    }

}
