// Stand-in for Play Games services v2 (com.google.android.gms.games.PlayGamesSdk): there is
// nothing to set up, so initialize has nothing to do.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
