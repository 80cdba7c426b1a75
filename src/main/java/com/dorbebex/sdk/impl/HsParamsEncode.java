/*
 * Signs outgoing requests. It merges the public and request parameters, appends the configured
 * secret to their form string and MD5-hashes the result. The hash is added as sign, and the form
 * body with sign included is returned.
 */
package com.dorbebex.sdk.impl;

import com.dorbebex.common.net.IParamsEncode;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.common.utils.EncryptUtil;
import com.dorbebex.sdk.HsConfig;
import com.dorbebex.sdk.utils.HsUtils;

/**
 * 网络请求时添加sign参数进行签名
 */
public class HsParamsEncode implements IParamsEncode {

    @Override
    public String encode(ParameterMap publicParams, ParameterMap nopublicParams) {
        ParameterMap finalParams = new ParameterMap();
        finalParams.putAll(publicParams);
        finalParams.putAll(nopublicParams);
        String secret = HsConfig.getConfig().getSecret();
        String signSrc = finalParams.toFormString(true);
        String md5Src = signSrc + secret;
        // sign is added only after the signing string is built, so it is never part of its own
        // hash.
        finalParams.put("sign", EncryptUtil.md5(md5Src));
        // 日志中不输出密钥
        HsUtils.getLogger().d("md5Src=" + signSrc);
        return finalParams.toFormString();
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

}
