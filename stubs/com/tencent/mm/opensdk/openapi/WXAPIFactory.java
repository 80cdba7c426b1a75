// Stand-in for the WeChat Open SDK's WXAPIFactory: an IWXAPI that hands SendAuth requests to the
// WeChat app by Intent and reads the SendAuth response WeChat opens the entry activity with.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    /** Package of the WeChat app; it must be installed for requests to be sent. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Action of the request Intent started for WECHAT_PACKAGE. */
    public static final String ACTION_SEND_REQ = "com.tencent.mm.opensdk.ACTION_SEND_REQ";
    /** Request extra: the registered app id (String). */
    public static final String EXTRA_APP_ID = "com.tencent.mm.opensdk.EXTRA_APP_ID";
    /** Request extra: SendAuth.Req scope (String). */
    public static final String EXTRA_SCOPE = "com.tencent.mm.opensdk.EXTRA_SCOPE";
    /** Request and response extra: SendAuth state (String). */
    public static final String EXTRA_STATE = "com.tencent.mm.opensdk.EXTRA_STATE";
    /** Response extra: errCode (int); an Intent without it is not a response. */
    public static final String EXTRA_ERR_CODE = "com.tencent.mm.opensdk.EXTRA_ERR_CODE";
    /** Response extra: errStr (String). */
    public static final String EXTRA_ERR_STR = "com.tencent.mm.opensdk.EXTRA_ERR_STR";
    /** Response extra: SendAuth.Resp code (String). */
    public static final String EXTRA_CODE = "com.tencent.mm.opensdk.EXTRA_CODE";
    /** Response extra: SendAuth.Resp url (String). */
    public static final String EXTRA_URL = "com.tencent.mm.opensdk.EXTRA_URL";

    // The app id WeChat knows for this app, as the last registerApp told it; sent with each request.
    private static String registeredAppId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(ACTION_SEND_REQ).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_APP_ID, registeredAppId);
                // The SDK's sendReq returns false when the request's checkArgs fails, for example
                // on an empty scope; this stub makes no such check.
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(EXTRA_SCOPE, ((SendAuth.Req) req).scope);
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                // Every response is read as a SendAuth.Resp here; the SDK picks the response type
                // from the intent.
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                resp.url = intent.getStringExtra(EXTRA_URL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
