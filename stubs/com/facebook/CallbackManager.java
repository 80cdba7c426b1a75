// Stand-in for the Facebook SDK's CallbackManager: routes activity results to the login callback registered through it.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
