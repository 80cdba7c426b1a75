// Stand-in for the Facebook SDK's FacebookSdk: only remembers the application id it is given.
package com.facebook;

public final class FacebookSdk {

    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }
}
