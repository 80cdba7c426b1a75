/*
 * Holds the credentials from a third-party login: access token, openid, id token and pf.
 * BindService receives one of these from the platform login callback and sends its string form as
 * the data of the bind request.
 */
package com.dorbebex.sdk.entity;

import com.dorbebex.common.entity.Result;

public class ThirdLoginResult extends Result {

    private String access_token;
    private String openid;
    private String idToken;
    private String pf;

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getPf() {
        return pf;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public String getOpenId() {
        return openid;
    }

    public void setOpenId(String openId) {
        this.openid = openId;
    }

}
