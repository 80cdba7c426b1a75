/*
 * Holds the order id and a next-step string from a payment-notification reply, on top of the
 * common Result fields.
 */
package com.dorbebex.sdk.entity;

import com.dorbebex.common.entity.Result;

public class PayResult extends Result {

    public static final String RESULT_CONSUME = "consume";
    public static final String RESULT_TRY = "retry";
    private String orderId;
    private String next;

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

}
