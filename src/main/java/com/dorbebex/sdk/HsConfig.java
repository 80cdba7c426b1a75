/*
 * Holds the SDK-wide settings as one shared instance in a static field, which all code reads
 * through getConfig. Callers fill it with the setters and pass it to HsSDK.init. If the object
 * passed is a different one, init stores it in that field, and every later getConfig call sees its
 * values.
 */
package com.dorbebex.sdk;

import com.dorbebex.common.parser.JsonParser;

public class HsConfig {

    /**
     * With the constructor private, getConfig is the only way shown to obtain an instance.
     */
    private HsConfig() {
    }

    /**
     * Package-visible and not final, so HsSDK.init can swap in the instance it is given.
     */
    static HsConfig config = new HsConfig();

    /**
     * 国内服
     */
    public static final int MAINLAND = 1;
    /**
     * 海外服
     */
    public static final int OVERSEA = 2;

    /**
     * A constant version of the SDK itself, separate from gameVersionCode, which the host app
     * sets.
     */
    public static final String SDK_VERSION_CODE = "1.0.0";

    /**
     * 应用包名
     */
    private String pkId;

    //版本号
    private String gameVersionCode;

    /**
     * 应用密钥
     */
    private String secret;

    /**
     * 渠道ID
     */
    private String adId;

    /**
     * QQ开放平台获取到的APPID，初始化QQ登录需要
     */
    private String QQAppId;

    /**
     * 微信开放平台获取到的APPID，初始化微信登录和分享需要
     */
    private String wechatAppId;

    /**
     * Facebook开放平台获取到的APPID
     */
    private String facebookAppId;

    private String googlePublicKey;

    /**
     * 是否使用默认UI
     */
    private boolean ui;

    /**
     * 1:国服, 2:海外服
     */
    private int area;

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    /**
     * An unset area is 0, which matches neither MAINLAND nor OVERSEA. HsSDK then takes its
     * non-OVERSEA branches and creates no float view.
     */
    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public boolean isUi() {
        return ui;
    }

    public void setUi(boolean ui) {
        this.ui = ui;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getQQAppId() {
        return QQAppId;
    }

    public void setQQAppId(String QQAppId) {
        this.QQAppId = QQAppId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getGameVersionCode() {
        return gameVersionCode;
    }

    public void setGameVersionCode(String gameVersionCode) {
        this.gameVersionCode = gameVersionCode;
    }

    public static HsConfig getConfig() {
        return config;
    }

    @Override
    public String toString() {
        // Serializes the fields through JsonParser, so the string form is JSON rather than
        // Object's default text.
        return JsonParser.toJsonString(this);
    }
}
