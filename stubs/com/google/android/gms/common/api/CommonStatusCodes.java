// Stand-in for Google Play services (com.google.android.gms.common.api.CommonStatusCodes): the
// status codes of a call that succeeded and of one that failed inside Play services.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;

    protected CommonStatusCodes() {
    }
}
