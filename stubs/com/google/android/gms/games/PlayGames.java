// Stand-in for Play Games services v2 (com.google.android.gms.games.PlayGames): there is no Play
// Games service here. The host (a test or the example) says whether a player is signed in through
// setSignedInPlayer, giving the server auth code that requestServerSideAccess answers; with no
// player set, the player is not authenticated and a sign-in ends as cancelled by the user.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static volatile String serverAuthCode;

    private PlayGames() {
    }

    /** Host side: the signed-in player's server auth code; null means no player is signed in. */
    public static void setSignedInPlayer(String serverAuthCode) {
        PlayGames.serverAuthCode = serverAuthCode;
    }

    static String getServerAuthCode() {
        return serverAuthCode;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }
}
