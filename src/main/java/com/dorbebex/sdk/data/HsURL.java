/*
 * Builds request URLs by joining a host with a path suffix. Every predefined endpoint carries only
 * a suffix and resolves against a mutable default host each time url() is called. Some suffixes
 * hold %s placeholders, which callers fill with String.format after url() has added the host.
 */
package com.dorbebex.sdk.data;

public class HsURL {

    /**
     * Read on every url() call for suffix-only instances, so setDefaultHost also changes the URLs
     * of constants created earlier.
     */
    private static String DEFAULT_HOST = "https://channel.sdk-host.example";

    public static HsURL GUEST_REGISTER = new HsURL("/auth/login_guest");
    public static HsURL LOGIN_MOBILE = new HsURL("/auth/login_mobile");
    public static HsURL THIRD_LOGIN = new HsURL("/auth/login_oauth");
    public static HsURL LOGIN_MOBILE_CODE = new HsURL("/auth/login_mobile_code");
    public static HsURL LOGIN_MOBILE_PASSWORD = new HsURL("/auth/login_mobile_password");
    public static HsURL LOGIN_REFRESH_TOKEN = new HsURL("/auth/refresh_token");
    public static HsURL USER_CENTER = new HsURL("/ucenter/index?pkid=%s&access_token=%s");
    public static HsURL UNBIND_ACCOUNT = new HsURL("/auth/unbind_oauth");
    public static HsURL BIND_ACCOUNT = new HsURL("/auth/bind_oauth");
    public static HsURL USER_AGREEMENT = new HsURL("/view/terms");
    public static HsURL PRIVACY_AGREEMENT = new HsURL("/view/privacy");
    public static HsURL PAY_ORDER = new HsURL("/payment/require");
    public static HsURL PAY_ORDER_NOTIFY = new HsURL("/payment/callback/pkid/%s/paychannel/%s");
    public static HsURL CHANGE_PASSWORD = new HsURL("/ucenter/change_password");
    public static HsURL BIND_MOBILE = new HsURL("/ucenter/bind_mobile");
    public static HsURL BIND_EMAIL = new HsURL("/ucenter/bind_email");
    public static HsURL BIND_IDENTITY = new HsURL("/ucenter/bind_identity");

    private String mHost;
    private String mSuffix;

    public HsURL(String host, String suffix) {
        this.mHost = host;
        this.mSuffix = suffix;
    }

    public HsURL(String suffix) {
        this.mSuffix = suffix;
    }

    public String url() {
        // With mHost null, GUEST_REGISTER yields the current default host followed by
        // /auth/login_guest. An explicit host replaces only that prefix and leaves the suffix
        // untouched.
        return (mHost == null ? DEFAULT_HOST : mHost) + mSuffix;
    }

    public static void setDefaultHost(String defaultHost) {
        DEFAULT_HOST = defaultHost;
    }

    public static String getDefaultHost() {
        return DEFAULT_HOST;
    }

}
