// Stand-in for Google sign-in's GoogleSignIn: creates clients and reads the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** Action of the Intent that opens the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.ACTION_SIGN_IN";
    /** Sign-in Intent extra: the server client id the id token is requested for (String). */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.EXTRA_SERVER_CLIENT_ID";
    /** Result extra: the id token (String); without it the sign-in failed. */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.EXTRA_ID_TOKEN";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        // Without an id token, this stub fails the task; Google's succeeds, and getIdToken then
        // returns null.
        if (idToken == null) {
            return Task.forException(new ApiException(data == null
                    ? "Sign-in returned no result" : "Sign-in result carries no id token"));
        }
        return Task.forResult(new GoogleSignInAccount(idToken));
    }
}
