package com.dorbebex.common.net;

/**
 * Turns the request parameters into the request body.
 */
public interface IParamsEncode {

    /**
     * publicParams are the config's base params, params those of the request.
     */
    String encode(ParameterMap publicParams, ParameterMap params);

    /**
     * Null leaves the Content-Type header unset.
     */
    String getContentType();
}
