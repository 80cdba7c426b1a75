/*
 * Integer ids for login platforms and their lowercase names. toString maps each id to its name;
 * any unknown id, for example 0, falls back to "tourist", the same result as TOURIST.
 */
package com.dorbebex.sdk;

public class Platform {

    public static final int QQ = 1;
    public static final int WECHAT = 2;
    public static final int GOOGLE = 3;
    public static final int FACEBOOK = 4;

    public static final int TOURIST = 11;

    public static String toString(int platform) {
        switch (platform) {
            case QQ:
                return "qq";
            case WECHAT:
                return "weixin";
            case GOOGLE:
                return "google";
            case FACEBOOK:
                return "facebook";
            case TOURIST:
                return "tourist";
            default:
                return "tourist";
        }
    }

}
