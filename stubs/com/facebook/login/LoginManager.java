// Stand-in for the Facebook SDK's LoginManager: starts Facebook's login screen for result and
// turns that screen's result into a callback on the FacebookCallback registered for it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {

    /** Action of the Intent that opens Facebook's login screen. */
    public static final String ACTION_LOGIN = "com.facebook.login.ACTION_LOGIN";
    /** Request code the login screen is started with; deliver its result with this code. */
    public static final int REQUEST_CODE = 0xFB01;
    /** Login Intent extra: the requested read permissions (String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.EXTRA_PERMISSIONS";
    /** Result extra: the access token (String), with RESULT_OK. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.EXTRA_ACCESS_TOKEN";
    /** Result extra: an error message (String); any result carrying it is an error. */
    public static final String EXTRA_ERROR = "com.facebook.login.EXTRA_ERROR";

    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
            new WeakHashMap<CallbackManager, FacebookCallback<LoginResult>>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** No session is kept by this stand-in, so there is nothing to clear. */
    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The SDK throws FacebookException for publish permissions; this stub passes any
        // permission through.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Called by CallbackManager: hands a login result to the callback registered through it. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) {
            return true;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (token == null) {
            callback.onError(new FacebookException("Login result carries no access token"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        }
        return true;
    }
}
