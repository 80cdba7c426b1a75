package com.dorbebex.common.net;

/**
 * The answer to a request. Subclasses read the body in {@link #parseBody(String)}.
 */
public class DefaultResponse {

    /**
     * 0 until a response is recorded.
     */
    private int statusCode;
    private String body;

    /**
     * True when the server answered HTTP 200 and the body was read.
     */
    public boolean success() {
        return statusCode == 200 && body != null;
    }

    /**
     * Runs on the request's background thread and only with a non-null body.
     */
    protected void parseBody(String body) {
    }

    /**
     * Records the answer; a body that was read is then handed to parseBody.
     */
    void setResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
        if (body != null) {
            parseBody(body);
        }
    }
}
