/*
 * Extends the shared result with a signature that can only be set and a raw JSON string that can
 * be read and set.
 */
package com.dorbebex.sdk.entity;

import com.dorbebex.common.entity.Result;

public class ThirdPayResult extends Result {

    private String signature;
    private String originalJson;

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }
}
