/*
 * Holds what DefaultHttpClient applies to every post: base params encoded alongside each request's
 * params, headers set on each connection, and the body encoder. The getters return the live maps,
 * so entries are added through them.
 */
package com.dorbebex.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters and headers sent with every request, and the encoder of the body.
 */
public class HttpConfig {

    private final ParameterMap baseParams = new ParameterMap();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private IParamsEncode paramsEncode;

    public ParameterMap getBaseParams() {
        return baseParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public IParamsEncode getParamsEncode() {
        return paramsEncode;
    }

    public void setParamsEncode(IParamsEncode paramsEncode) {
        this.paramsEncode = paramsEncode;
    }
}
