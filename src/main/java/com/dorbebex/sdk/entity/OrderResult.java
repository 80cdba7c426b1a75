/*
 * Carries an order reply: the order id, the pay channel and a web payment path that is exposed as
 * a full URL.
 */
package com.dorbebex.sdk.entity;

import com.dorbebex.common.entity.Result;
import com.dorbebex.sdk.data.HsURL;

public class OrderResult extends Result {

    public static final String PAY_CHANNEL_WEB = "web";
    public static final String PAY_CHANNEL_GOOGLE = "google";
    private String order;
    private String paychannel;
    private String weburl;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPayChannel() {
        return paychannel;
    }

    public void setPayChannel(String payChannel) {
        this.paychannel = payChannel;
    }

    public String getWebUrl() {
        // The stored path is joined to the default host at read time, not when it is set, so a
        // later setDefaultHost call changes what this returns.
        return HsURL.getDefaultHost() + weburl;
    }

    public void setWebUrl(String webUrl) {
        this.weburl = webUrl;
    }
}
