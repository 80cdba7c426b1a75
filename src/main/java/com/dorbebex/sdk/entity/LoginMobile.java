/*
 * Carries a server result plus the login method the server picks for a mobile number.
 */
package com.dorbebex.sdk.entity;

import com.dorbebex.common.entity.Result;

public class LoginMobile extends Result {

    /**
     * code: 验证码登录, password: 密码登录
     */
    private String next;

    public String getNext() {
        return next;
    }
}
