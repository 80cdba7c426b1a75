/*
 * Holds one past account: uid, nickname, and access and refresh tokens, each with a getter and
 * setter.
 */
package com.dorbebex.sdk.entity;

/**
 * 历史登录账号，以JSON保存在本地
 */
public class HistoryAccountInfo {

    private String uid;
    /**
     * Spelled nickName here while HsUserInfo uses nickname, so JsonParser, which matches by field
     * name, would not carry one into the other.
     */
    private String nickName;
    private String accessToken;
    private String refreshToken;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
