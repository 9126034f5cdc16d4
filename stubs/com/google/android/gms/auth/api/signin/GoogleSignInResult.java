// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInResult): the
// status of a sign-in and, on success, the signed-in account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount signInAccount;

    public GoogleSignInResult(Status status, GoogleSignInAccount signInAccount) {
        this.status = status;
        this.signInAccount = signInAccount;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.getStatusCode() == CommonStatusCodes.SUCCESS;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }
}
