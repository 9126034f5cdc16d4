// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInAccount): a
// signed-in Google user. The host makes one for GoogleSignIn.setSignedInUser; a sign-in answers
// with a copy that holds only what its options asked for.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.text.TextUtils;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final Uri photoUrl;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String displayName, String givenName,
                               Uri photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The host's user stays signed in for as long as it is set. */
    public boolean isExpired() {
        return false;
    }

    /** The Google account on the device, named by the email; null when the email was not granted. */
    public Account getAccount() {
        return TextUtils.isEmpty(email) ? null : new Account(email, "com.google");
    }
}
