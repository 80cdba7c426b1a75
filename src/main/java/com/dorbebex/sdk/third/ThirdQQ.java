/*
 * Logs in through the Tencent QQ SDK. login starts QQ authorisation with scope "all" and this
 * object as the listener, and onActivityResult hands the returned data to Tencent. The SDK then
 * calls onComplete, onError or onCancel, and each of these answers the callback stored by the
 * latest login.
 */
package com.dorbebex.sdk.third;

import android.app.Activity;
import android.content.Intent;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.parser.JsonParser;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.entity.ThirdLoginResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ThirdQQ extends ThirdBase implements IUiListener {

    private Tencent mTencent;

    ThirdQQ(Activity activity) {
        super(activity);
        HsConfig config = HsConfig.getConfig();
        // The Tencent instance is created once per object, from the QQ app id in HsConfig and the
        // application context.
        this.mTencent = Tencent.createInstance(config.getQQAppId(), activity.getApplicationContext());
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public int getPlatform() {
        return IThird.TYPE_THIRD_QQ;
    }


    private Callback<ThirdLoginResult> callback;

    private final String SCOPE = "all";

    @Override
    public void login(Activity activity, Callback<ThirdLoginResult> callback) {
        super.login(activity, callback);
        this.callback = callback;
        /*
         *请求QQ登录后，登录结果会在本类的IUiListener回调中返回
         */
        mTencent.login(activity, SCOPE, this);
    }

    @Override
    public void onComplete(Object o) {
        JSONObject jsonObject = (JSONObject) o;
        // JsonParser maps the SDK's JSON response into a ThirdLoginResult before it is marked
        // successful.
        ThirdLoginResult result = JsonParser.parseJson(ThirdLoginResult.class, jsonObject);
        result.success(true);
        callback.onFinish(result);
    }

    @Override
    public void onError(UiError uiError) {
        ThirdLoginResult result = new ThirdLoginResult();
        result.success(false);
        result.setMessage(uiError.errorMessage);
        result.setCode(uiError.errorCode + "");
        callback.onFinish(result);
    }

    @Override
    public void onCancel() {
        ThirdLoginResult result = new ThirdLoginResult();
        result.success(false);
        // Cancellation is reported as a failure with the message "cancel" and no code, whereas
        // onError also sets the SDK error code.
        result.setMessage("cancel");
        callback.onFinish(result);
    }
}
