// Stand-in for the Tencent QQ SDK's Tencent: starts QQ's login screen for result and turns that
// screen's result into a call on the given IUiListener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Action of the Intent that opens QQ's login screen. */
    public static final String ACTION_LOGIN = "com.tencent.tauth.ACTION_LOGIN";
    /** Request code the login screen is started with; deliver its result with this code. */
    public static final int REQUEST_LOGIN = 0x4101;
    /** Login Intent extra: the app id (String). */
    public static final String EXTRA_APP_ID = "com.tencent.tauth.EXTRA_APP_ID";
    /** Login Intent extra: the requested scope (String). */
    public static final String EXTRA_SCOPE = "com.tencent.tauth.EXTRA_SCOPE";
    /** Result extras (String), copied into the JSONObject passed to onComplete. */
    public static final String EXTRA_OPENID = "openid";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_PF = "pf";
    /** Result extra: error code (int); a RESULT_OK result carrying it is an error. */
    public static final String EXTRA_ERROR_CODE = "com.tencent.tauth.EXTRA_ERROR_CODE";
    /** Result extra: error message (String), with EXTRA_ERROR_CODE. */
    public static final String EXTRA_ERROR_MESSAGE = "com.tencent.tauth.EXTRA_ERROR_MESSAGE";
    /** Result extra: error detail (String), with EXTRA_ERROR_CODE. */
    public static final String EXTRA_ERROR_DETAIL = "com.tencent.tauth.EXTRA_ERROR_DETAIL";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * Unlike the real SDK, this stub ignores the context and builds a new instance on every call,
     * rather than reusing one kept for the same app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Starts the login screen; the result comes back through onActivityResultData. Returns 0. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, 0),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put(EXTRA_OPENID, data.getStringExtra(EXTRA_OPENID));
                json.put(EXTRA_ACCESS_TOKEN, data.getStringExtra(EXTRA_ACCESS_TOKEN));
                json.put(EXTRA_PF, data.getStringExtra(EXTRA_PF));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return true;
            }
            listener.onComplete(json);
        }
        return true;
    }
}
