// Stand-in for Play Games services v2 (com.google.android.gms.games.GamesSignInClient): answers
// with the player that the host set through PlayGames.setSignedInPlayer. The tasks are complete
// when returned.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.getServerAuthCode() != null));
    }

    /** With no player set, the user cancels: the result is not authenticated. */
    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        String code = PlayGames.getServerAuthCode();
        if (code == null) {
            return Tasks.forException(new IllegalStateException("No player is signed in to Play Games."));
        }
        return Tasks.forResult(code);
    }
}
