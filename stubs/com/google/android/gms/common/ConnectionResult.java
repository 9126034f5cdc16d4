// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): the result
// code that says Play services are available.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
