/*
 * Bind result carrying Result's code, message and flag, plus a nickname and the bound accounts;
 * binded starts empty and has no setter.
 */
package com.dorbebex.sdk.entity;

import com.dorbebex.common.entity.Result;

import java.util.ArrayList;

public class BindResult extends Result {

    private String nickname;
    private ArrayList<HsUserInfo.BindInfo> binded = new ArrayList<HsUserInfo.BindInfo>();

    public String getNickname() {
        return nickname;
    }

    public ArrayList<HsUserInfo.BindInfo> getBinded() {
        return binded;
    }
}
