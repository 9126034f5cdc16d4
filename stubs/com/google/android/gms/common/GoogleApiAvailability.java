// Stand-in for Google Play services (com.google.android.gms.common.GoogleApiAvailability): answers
// that Play services are available, since the stand-ins under com.google.android.gms serve every
// call the project makes.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
