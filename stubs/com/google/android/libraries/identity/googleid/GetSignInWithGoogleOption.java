// Stand-in for Google ID (com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption):
// the "Sign in with Google" option of a Credential Manager request. There is no Google service
// here: the user who picks it is the one the host set through GoogleSignIn.setSignedInUser, whose
// id token stands as given (it is not minted for the server client id or the nonce); with no user
// set, the user cancels.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GetSignInWithGoogleOption extends CredentialOption {
    private GetSignInWithGoogleOption() {
    }

    @Override
    protected Credential chosenCredential() {
        GoogleSignInAccount user = GoogleSignIn.getSignedInUser();
        if (user == null) {
            return null;
        }
        return new GoogleIdTokenCredential(user.getEmail(), user.getIdToken(), user.getDisplayName(),
                user.getGivenName(), user.getPhotoUrl());
    }

    public static final class Builder {
        public Builder(String serverClientId) {
        }

        public Builder setNonce(String nonce) {
            return this;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption();
        }
    }
}
