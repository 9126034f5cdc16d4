// Stand-in for Google Play services (com.google.android.gms.common.api.Status): the status code of
// a call (see CommonStatusCodes and GoogleSignInStatusCodes).
package com.google.android.gms.common.api;

public final class Status implements java.io.Serializable {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
