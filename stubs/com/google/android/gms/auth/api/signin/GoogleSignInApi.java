// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInApi, reached as
// Auth.GoogleSignInApi): reads the sign-in screen's answer. The sign-in intent given back as the
// result data, while GoogleSignIn has a user set, is a success as that user with the parts the
// options asked for; no data gives no result (null); other data or no user is SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        GoogleSignInAccount user = GoogleSignIn.getSignedInUser();
        if (!GoogleSignInClient.ACTION_SIGN_IN.equals(data.getAction()) || user == null) {
            return new GoogleSignInResult(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null);
        }
        boolean profile = data.getBooleanExtra(GoogleSignInClient.EXTRA_REQUESTS_PROFILE, false);
        GoogleSignInAccount granted = new GoogleSignInAccount(
                data.getBooleanExtra(GoogleSignInClient.EXTRA_REQUESTS_ID, false) ? user.getId() : null,
                data.getBooleanExtra(GoogleSignInClient.EXTRA_REQUESTS_EMAIL, false) ? user.getEmail() : null,
                profile ? user.getDisplayName() : null,
                profile ? user.getGivenName() : null,
                profile ? user.getPhotoUrl() : null,
                data.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID) != null ? user.getIdToken() : null);
        return new GoogleSignInResult(new Status(CommonStatusCodes.SUCCESS), granted);
    }
}
