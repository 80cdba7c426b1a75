// Stand-in for Google sign-in's GoogleSignInAccount: holds the id token the sign-in screen returned.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
