// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): keeps the app id and client token it
// is given; it counts as initialized once it has an app id.
package com.facebook;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile String clientToken;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void setClientToken(String clientToken) {
        FacebookSdk.clientToken = clientToken;
    }

    public static boolean isInitialized() {
        return applicationId != null;
    }
}
