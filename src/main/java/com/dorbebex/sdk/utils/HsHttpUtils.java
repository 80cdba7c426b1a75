/*
 * Builds one shared HTTP client on the first request, with a parameter encoder, form-encoded and
 * connection-close headers, and base parameters that describe the app and the device. init must be
 * called with a context before the first getHttpClient, because the device values are read from
 * that context at that moment.
 */
package com.dorbebex.sdk.utils;

import android.content.Context;

import com.dorbebex.common.net.DefaultHttpClient;
import com.dorbebex.common.net.HttpConfig;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.common.utils.Utils;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.impl.HsParamsEncode;

public class HsHttpUtils {

    private static DefaultHttpClient mClient;

    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static DefaultHttpClient getHttpClient() {
        // Created only once, and the base parameters are read now, so later changes to HsConfig do
        // not reach this client.
        if (mClient == null) {
            HttpConfig config = new HttpConfig();
            config(config);
            mClient = new DefaultHttpClient(config);
        }
        return mClient;
    }

    private static void config(HttpConfig config) {
        config.setParamsEncode(new HsParamsEncode());
        configBaseParams(config.getBaseParams());

        config.getHeaders().put("Content-Type", "application/x-www-form-urlencoded");
        config.getHeaders().put("Connection", "close");
    }

    private static ParameterMap configBaseParams(ParameterMap baseParams) {
        HsConfig hsConfig = HsConfig.getConfig();

        baseParams.put("adid", hsConfig.getAdId());
        baseParams.put("pkid", hsConfig.getPkId());
        baseParams.put("avc", hsConfig.getGameVersionCode());
        baseParams.put("svc", HsConfig.SDK_VERSION_CODE);
        // dn, imei and imsi come from the context stored by init.
        baseParams.put("dn", Utils.getDeviceID(mContext));
        baseParams.put("imei", Utils.getIMEI(mContext));
        baseParams.put("imsi", Utils.getIMSI(mContext));

        return baseParams;
    }
}
