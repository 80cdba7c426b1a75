/*
 * User result the login callback receives: Result's code, message and success, plus uid, nickname,
 * both tokens and the bound partners.
 */
package com.dorbebex.sdk.entity;

import com.dorbebex.common.entity.Result;

import java.util.ArrayList;

public class HsUserInfo extends Result {

    private String uid;
    private String nickname;
    /**
     * Under JsonParser these field names are the JSON keys, so access_token and refresh_token keep
     * their underscores while the getters use camelCase.
     */
    private String access_token;
    private String refresh_token;
    private ArrayList<BindInfo> binded = new ArrayList<BindInfo>();

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }

    public ArrayList<BindInfo> getBinded() {
        return binded;
    }

    public void setBinded(ArrayList<BindInfo> binded) {
        this.binded = binded;
    }

    /**
     * Result.clone is shallow, so the copy shares the binded list with this object.
     */
    @Override
    public Object clone() {
        return super.clone();
    }

    public static class BindInfo {

        private String partner;

        public String getPartner() {
            return partner;
        }
    }
}
