// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn): there is no
// Google service here. The host (a test or the example) says which Google user signs in through
// setSignedInUser; every Google sign-in stand-in (GoogleSignInApi, and the Credential Manager's
// GetSignInWithGoogleOption) answers as that user, or as cancelled by the user while none is set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount signedInUser;

    private GoogleSignIn() {
    }

    /** Host side: the Google user who completes the next sign-ins; null makes them cancelled. */
    public static void setSignedInUser(GoogleSignInAccount user) {
        signedInUser = user;
    }

    public static GoogleSignInAccount getSignedInUser() {
        return signedInUser;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
