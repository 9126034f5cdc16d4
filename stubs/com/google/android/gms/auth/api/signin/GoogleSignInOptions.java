// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInOptions): what a
// sign-in asks for (user id, email, profile, an id token for a server client id, extra scopes).
// The sign-in answers with exactly those parts of the host's user (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /** The user id and the basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(true, false, true, null, Collections.<Scope>emptySet());
    /** The user id alone. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(true, false, false, null, Collections.<Scope>emptySet());

    final boolean requestsId;
    final boolean requestsEmail;
    final boolean requestsProfile;
    final String serverClientId;
    final Set<Scope> scopes;

    private GoogleSignInOptions(boolean requestsId, boolean requestsEmail, boolean requestsProfile,
                                String serverClientId, Set<Scope> scopes) {
        this.requestsId = requestsId;
        this.requestsEmail = requestsEmail;
        this.requestsProfile = requestsProfile;
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    public static final class Builder {
        private boolean requestsId;
        private boolean requestsEmail;
        private boolean requestsProfile;
        private String serverClientId;
        private final Set<Scope> scopes;

        /**
         * Only this copying constructor exists here; the SDK's builder also has a no-argument one.
         */
        public Builder(GoogleSignInOptions options) {
            requestsId = options.requestsId;
            requestsEmail = options.requestsEmail;
            requestsProfile = options.requestsProfile;
            serverClientId = options.serverClientId;
            scopes = new LinkedHashSet<>(options.scopes);
        }

        public Builder requestId() {
            requestsId = true;
            return this;
        }

        public Builder requestEmail() {
            requestsEmail = true;
            return this;
        }

        public Builder requestProfile() {
            requestsProfile = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        /**
         * Stores the id as given, a later call replacing it; the SDK's builder also checks it is
         * not empty and matches any earlier id.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestsId, requestsEmail, requestsProfile, serverClientId,
                    Collections.unmodifiableSet(new LinkedHashSet<>(scopes)));
        }
    }
}
