// Stand-in for Google sign-in's GoogleSignInClient: builds the Intent that opens the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** No session is kept by this stand-in; signing out always succeeds at once. */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        return intent;
    }
}
