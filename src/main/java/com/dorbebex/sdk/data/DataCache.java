/*
 * Holds one process-wide map that SDK code uses to pass the current user and pending callbacks
 * between steps, as BindService does with USER_INFO and CALLBACK_BIND. put calls can be chained,
 * and clearCache empties every entry at once.
 */
package com.dorbebex.sdk.data;

import java.util.HashMap;

/**
 * 数据缓存，使用完记得清空缓存
 */
public class DataCache {

    public static final String USER_INFO = "user_info";
    public static final String LOGIN_PLATFORM = "login_platform";
    public static final String PAY_PLATFORM = "pay_platform";
    public static final String CALLBACK_LOGIN = "callback_login";
    public static final String CALLBACK_BIND = "callback_bind";

    private HashMap<Object, Object> caches = new HashMap<>();
    private static DataCache instance = new DataCache();

    private DataCache() {

    }

    public static DataCache getInstance() {
        return instance;
    }

    /**
     * The cast is unchecked, so a wrong target type fails only where the value is used. A missing
     * key returns null.
     */
    public <T> T get(Object key) {
        return (T) caches.get(key);
    }

    public DataCache put(Object key, Object value) {
        caches.put(key, value);
        return instance;
    }

    public void clearCache() {
        caches.clear();
    }


}
