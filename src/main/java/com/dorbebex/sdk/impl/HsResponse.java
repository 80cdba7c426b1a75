/*
 * Parses the server's JSON envelope of code, message and details into a result object supplied
 * beforehand through onResponseCreate. success() needs both the base class's success and a code
 * equal to "0".
 */
package com.dorbebex.sdk.impl;

import com.dorbebex.common.net.DefaultResponse;
import com.dorbebex.common.parser.JsonParser;
import com.dorbebex.sdk.utils.HsUtils;

import org.json.JSONObject;

public class HsResponse extends DefaultResponse {

    public static final String RESPONSE_SUCCESS = "0";

    protected String code;
    protected String message;
    Object genericResult;

    @Override
    protected void parseBody(String body) {

        HsUtils.getLogger().e("response : " + body);
        try {
            JSONObject jsonObject = new JSONObject(body);
            code = jsonObject.optString("code");
            setMessage(jsonObject.optString("message"));
            JSONObject details = jsonObject.optJSONObject("details");
            // A String or JSONObject target is replaced by details rather than filled, and any
            // other object is filled in place. If details is absent, the String branch throws and
            // the catch below records the error message.
            if (genericResult instanceof String) {
                genericResult = details.toString();
            } else if (genericResult instanceof JSONObject) {
                genericResult = details;
            } else {
                JsonParser.parseJson(genericResult, details);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the failure comes before code is read, code stays null and success() returns
            // false.
            message = e.getMessage();
            HsUtils.getLogger().e("message : " + message);
        }

    }

    public <T> void onResponseCreate(T result) {
        this.genericResult = result;
    }

    @Override
    public boolean success() {
        return super.success() && RESPONSE_SUCCESS.equals(code);
    }


    public String getCode() {
        return code;
    }

    public HsResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String errorMessage) {
        this.message = errorMessage;
    }
}
