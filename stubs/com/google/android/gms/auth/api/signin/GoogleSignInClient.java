// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient): the
// sign-in intent names what the options ask for. The caller starts it for a result; the sign-in
// screen (the host) answers with that same intent as the result data when the user goes through,
// or with no data when the user backs out, and GoogleSignInApi reads the answer from it. Sign-out
// and revoke succeed at once; the host's user stays set, as the account stays on a device.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    static final String EXTRA_REQUESTS_ID = "requestsId";
    static final String EXTRA_REQUESTS_EMAIL = "requestsEmail";
    static final String EXTRA_REQUESTS_PROFILE = "requestsProfile";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_SCOPES = "scopes";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        String[] scopes = new String[options.scopes.size()];
        int i = 0;
        for (Scope scope : options.scopes) {
            scopes[i++] = scope.getScopeUri();
        }
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_REQUESTS_ID, options.requestsId)
                .putExtra(EXTRA_REQUESTS_EMAIL, options.requestsEmail)
                .putExtra(EXTRA_REQUESTS_PROFILE, options.requestsProfile)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(EXTRA_SCOPES, scopes);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
