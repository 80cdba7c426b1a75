package com.dorbebex.common.net;

/**
 * Supplies the response object for a request and receives it when the request ends.
 */
public abstract class ResponseHandler<T extends DefaultResponse> {

    /**
     * Called on the thread that starts the request, before it is sent.
     */
    public abstract T getResponseObject();

    /**
     * Called once on the request's background thread, also when the request failed.
     */
    public abstract void onFinish(T response);
}
