/*
 * Registers the configured WeChat app id with the WeChat open SDK on each broadcast received,
 * using a newly created API instance each time.
 */
package com.dorbebex.sdk.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbebex.sdk.HsConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{

    public void onReceive(Context context, Intent intent){
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(HsConfig.getConfig().getWechatAppId());
    }
}
