/*
 * Logs in through the WeChat open SDK. The constructor registers the app id, and login sends an
 * authorisation request. The reply comes back when the hosting activity passes its new intent to
 * onNewIntent, which routes it to onResp. onResp answers the callback stored by the latest login
 * and passes on the returned code when authorisation succeeds.
 */
package com.dorbebex.sdk.third;

import android.app.Activity;
import android.content.Intent;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.R;
import com.dorbebex.sdk.entity.ThirdLoginResult;
import com.dorbebex.sdk.utils.HsUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ThirdWechat extends ThirdBase implements IWXAPIEventHandler {

    private IWXAPI mWechat;
    /**
     * Sent as the request state; in the response it is only logged.
     */
    private final String state = "honor_sdk_wechat_login";

    public IWXAPI getIWXAPI() {
        return mWechat;
    }

    ThirdWechat(Activity activity) {
        super(activity);
        String wechatAppId = HsConfig.getConfig().getWechatAppId();
        mWechat = WXAPIFactory.createWXAPI(activity, wechatAppId);
        mWechat.registerApp(wechatAppId);
    }

    private Callback<ThirdLoginResult> callback;


    @Override
    public void login(Activity activity, Callback<ThirdLoginResult> callback) {
        super.login(activity, callback);
        this.callback = callback;

        //未安装微信时直接回调失败
        if (!mWechat.isWXAppInstalled()) {
            ThirdLoginResult result = new ThirdLoginResult();
            result.success(false);
            // The failure message is the localized uninstall string read from resources, and no
            // request is sent.
            String msg = HsUtils.getIdParser(activity).get(R.string.honor_sdk_wechat_uninstall);
            result.setMessage(msg);
            callback.onFinish(result);
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests user-profile authorisation. The answer arrives later
            // through onNewIntent and onResp, not from sendReq.
            req.scope = "snsapi_userinfo";
            req.state = state;
            mWechat.sendReq(req);
        }
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        mWechat.handleIntent(intent, this);
    }

    @Override
    public int getPlatform() {
        return IThird.TYPE_THIRD_WECHAT;
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        SendAuth.Resp sendAuth = (SendAuth.Resp) baseResp;
        ThirdLoginResult result = new ThirdLoginResult();

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:

                String code = sendAuth.code;
                HsUtils.getLogger().d("sendAuth.accessToken received");

                HsUtils.getLogger().d("sendAuth.url=" + sendAuth.url);
                HsUtils.getLogger().d("sendAuth.state=" + sendAuth.state);

                result.success(true);
                // The authorisation code that WeChat returns is what gets stored in the
                // accessToken field for the caller.
                result.setAccessToken(code);
                callback.onFinish(result);
                break;
            // Any other error code, such as a user cancel or denial, is reported as a failure
            // carrying the SDK's errStr.
            default:
                result.success(false);
                result.setMessage(sendAuth.errStr);
                callback.onFinish(result);
                break;
        }
    }
}
